/*
 * Reads and writes user documents in the Firestore "Utilisateur" collection, keyed by the user's
 * uid. createUser writes a whole UserData object, getUser fetches one document, and the update
 * methods change named fields only. Every method returns the pending Task for the caller to listen
 * on. The field-name constants match the property names Firestore derives from UserData's getters,
 * such as getMainCpt to "mainCpt".
 */
package com.jalmemex.bis.firebase;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

public class UserHelper {

    public static final String COLLECTION_NAME = "Utilisateur";
    public static final String UID = "uid";
    public static final String MAIL = "mail";
    public static final String JETON_1 = "jet";
    public static final String FLAG = "flag";
    public static final String MAINCPT = "mainCpt";
    public static final String AWARD = "award";
    public static final String DEVICEID = "deviceID";


    // --- COLLECTION REFERENCE ---
    public static CollectionReference getUsersCollection(){

        Log.i("tttc", "getusrcollection");

        return FirebaseFirestore.getInstance().collection(COLLECTION_NAME);
    }


    // --- CREATE ---

    public static Task<Void> createUser(String uid, String mail, int jet) {
        UserData userData = new UserData(uid,  mail, jet, 0);
        // set() replaces any existing document with this uid, so calling createUser again resets
        // flag, mainCpt and award to 0.
        return UserHelper.getUsersCollection().document(uid).set(userData);
    }

    // --- GET ---

    public static Task<DocumentSnapshot> getUser(String uid){
        Log.i("tttc","UserHelper  uid = " + uid);
        return FirebaseFirestore.getInstance().collection(COLLECTION_NAME).document(uid).get();
    }

    // --- UPDATE ---
    public static Task<Void> updateJetons(String uid, int jet) {
        // update() changes only the named field, and its task fails if no document with this uid
        // exists yet, so createUser must have run first.
        return UserHelper.getUsersCollection().document(uid).update(JETON_1, jet);
    }
    public static Task<Void> updateFlag(String uid, int flag) {
        return UserHelper.getUsersCollection().document(uid).update(FLAG, flag);
    }
    public static Task<Void> update(String uid, int jet, int flag, int maincpt) {
        return UserHelper.getUsersCollection().document(uid).update(JETON_1, jet, FLAG, flag, MAINCPT, maincpt);
    }

    public static Task<Void> update(UserData uData) {
        Log.d("tttt","nb de pari UD : " + uData.getMainCpt());
        // Writes jet, flag, mainCpt and award only; uid and mail stay as stored.
        return UserHelper.getUsersCollection().document(uData.getUid()).update(JETON_1, uData.getJet(), FLAG, uData.getFlag(), MAINCPT, uData.getMainCpt(), AWARD, uData.getAward() );
    }

}
