/*
 * Stand-in for Cloud Firestore's document reference (see FirebaseFirestore in this folder).
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore store;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore store, String collection, String id) {
        this.store = store;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<DocumentSnapshot> get() {
        if (FirebaseFirestore.failNextRead) {
            FirebaseFirestore.failNextRead = false;
            return Tasks.forException(new java.io.IOException("Firestore unavailable"));
        }
        return Tasks.forResult(new DocumentSnapshot(id, store.documents(collection).get(id)));
    }

    /** Replaces the document with the fields of a Map or the properties of a bean. */
    public Task<Void> set(Object data) {
        store.documents(collection).put(id, FirebaseFirestore.toFields(data));
        return Tasks.forResult(null);
    }

    /** Changes the given fields (field, value, field, value...); fails on a missing document. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> fields = store.documents(collection).get(id);
        if (fields == null) {
            return Tasks.forException(new Exception("NOT_FOUND: No document to update: " + collection + "/" + id));
        }
        // Dotted names are stored as flat keys; the library reads them as nested field paths.
        fields.put(field, FirebaseFirestore.normalize(value));
        // An unpaired last argument is skipped; the library throws IllegalArgumentException for an
        // odd count.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], FirebaseFirestore.normalize(moreFieldsAndValues[i + 1]));
        }
        return Tasks.forResult(null);
    }
}
