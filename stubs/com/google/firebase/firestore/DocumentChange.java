/*
 * Stand-in for Cloud Firestore's document change (see FirebaseFirestore in this folder).
 */
package com.google.firebase.firestore;

/**
 * No getType or indexes here, unlike the library's class.
 */
public class DocumentChange {

    private final QueryDocumentSnapshot document;

    DocumentChange(QueryDocumentSnapshot document) {
        this.document = document;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }
}
