/*
 * Gives the Firestore reference to the "Aide" collection and the field-name keys of its documents,
 * so that readers and writers use the same spelling for each key as the stored data.
 */
package com.jalmemex.bis.firebase;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

public class AideHelper {

    public static final String COLLECTION_NAME = "Aide";
    public static final String ID = "ID";

    public static final String TITRE = "titre";
    public static final String DESC = "desc";
    public static final String POSITION = "position";
    public static final String VIDEO = "video";

    // --- COLLECTION REFERENCE ---
    public static CollectionReference getAideCollection(){
        return FirebaseFirestore.getInstance().collection(COLLECTION_NAME);
    }
}
