// Stand-in for Firestore's Query (a small working replacement written for this project): filters, sorts
// and limits the documents of one collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

public class Query {

    final FirebaseFirestore firestore;
    final String collection;
    private final String orderBy;
    private final List<Predicate<Map<String, Object>>> filters;
    private final int limit;

    Query(FirebaseFirestore firestore, String collection, String orderBy,
          List<Predicate<Map<String, Object>>> filters, int limit) {
        this.firestore = firestore;
        this.collection = collection;
        this.orderBy = orderBy;
        this.filters = filters;
        this.limit = limit;
    }

    public Query orderBy(String field) {
        // A second call replaces the sort field, unlike Firestore, which adds it as a further sort
        // key.
        return new Query(firestore, collection, field, filters, limit);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, value, order -> order >= 0);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, value, order -> order < 0);
    }

    public Query limit(long limit) {
        // The value is taken without any check, unlike Firestore, which throws
        // IllegalArgumentException when the limit is not positive.
        return new Query(firestore, collection, orderBy, filters, (int) limit);
    }

    /**
     * Documents come in id order, then sorted by the orderBy field (documents without it are left out).
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents(collection).entrySet()) {
            Map<String, Object> data = document.getValue();
            if ((orderBy == null || data.get(orderBy) != null) && filters.stream().allMatch(filter -> filter.test(data))) {
                documents.add(new QueryDocumentSnapshot(document.getKey(), data));
            }
        }
        if (orderBy != null) {
            documents.sort(Comparator.comparing(document -> document.data.get(orderBy), Query::compare));
        }
        return new Task<>(new QuerySnapshot(documents.subList(0, Math.min(limit, documents.size()))), null);
    }

    private Query where(String field, Object value, IntPredicate order) {
        List<Predicate<Map<String, Object>>> more = new ArrayList<>(filters);
        more.add(data -> data.get(field) != null && order.test(compare(data.get(field), value)));
        return new Query(firestore, collection, orderBy, more, limit);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object value, Object other) {
        return ((Comparable<Object>) value).compareTo(other);
    }
}
