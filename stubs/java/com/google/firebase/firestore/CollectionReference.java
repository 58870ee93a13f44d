// Stand-in for Firestore's CollectionReference (a small working replacement written for this project).
package com.google.firebase.firestore;

import java.util.ArrayList;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String collection) {
        super(firestore, collection, null, new ArrayList<>(), Integer.MAX_VALUE);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, collection, id);
    }
}
