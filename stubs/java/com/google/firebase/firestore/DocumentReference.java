// Stand-in for Firestore's DocumentReference (a small working replacement written for this project).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    /**
     * Returns a Task that has already finished, unlike Firestore, whose get() completes
     * asynchronously.
     */
    public Task<DocumentSnapshot> get() {
        return new Task<>(new DocumentSnapshot(id, firestore.read(collection, id)), null);
    }

    /**
     * Replaces the whole document.
     */
    public Task<Void> set(Map<String, ?> data) {
        firestore.write(collection, id, new HashMap<>(data));
        return new Task<>(null, null);
    }
}
