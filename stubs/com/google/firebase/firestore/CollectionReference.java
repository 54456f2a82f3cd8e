/*
 * Stand-in for Cloud Firestore's collection (see FirebaseFirestore in this folder).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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

    /** Stores the data under a new generated id. */
    public Task<DocumentReference> add(Object data) {
        DocumentReference reference = document();
        store.documents(collection).put(reference.getId(), FirebaseFirestore.toFields(data));
        return Tasks.forResult(reference);
    }
}
