/*
 * Stand-in for Cloud Firestore's collection (see FirebaseFirestore in this folder).
 */
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore store, String collection) {
        super(store, collection);
    }

    /** A reference under a new generated id. */
    public DocumentReference document() {
        return new DocumentReference(store, collection, FirebaseFirestore.newId());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(store, collection, id);
    }
}
