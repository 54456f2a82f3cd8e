/*
 * Gives the Firestore reference to the "AppData" collection and the field-name keys of its
 * documents, which match the property names of DataFirebase.
 */
package com.jalmemex.bis.firebase;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

public class DataFirebaseHelper {

    /**
     * COLLECTION_NAME is not final, so any assignment to it changes the collection that later
     * calls to getDataFirebaseCollection return.
     */
    public static String COLLECTION_NAME = "AppData";
    public static final String ID = "ID";
    public static final String FLAG = "flag";
    public static final String MESSAGE = "message";
    public static final String CADEAU = "cadeau";

    public static final String M01 = "m01";
    public static final String M02 = "m02";
    public static final String M03 = "m03";
    public static final String M04 = "m04";
    public static final String M05 = "m05";
    public static final String M06 = "m06";
    public static final String M07 = "m07";
    public static final String M08 = "m08";
    public static final String M09 = "m09";
    public static final String M10 = "m10";

    public static final String PLATEFORME = "plateforme";
    public static final String VERSION = "version";

    /**
     * Builds a new reference on each call from the shared Firestore instance and the current
     * COLLECTION_NAME.
     */
    public static CollectionReference getDataFirebaseCollection(){
        return FirebaseFirestore.getInstance().collection(COLLECTION_NAME);
    }
}
