/*
 * Gives access to the Firestore "Produit" collection and holds field-name constants for its
 * documents, so callers can use these instead of literal strings.
 */
package com.jalmemex.bis.firebase;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

public class ProduitHelper {
    public static final String COLLECTION_NAME = "Produit";

    public static final String ICON = "Icon";
    public static final String ID = "ID";
    public static final String JETON_1 = "Jet";
    public static final String POSITION = "Position";
    public static final String FLAG = "flag";
    public static final String IMG = "img";

    public static CollectionReference getProduitsCollection(){
        return FirebaseFirestore.getInstance().collection(COLLECTION_NAME);
    }

}
