/*
 * Manages the app's sign-in state through FirebaseUI and FirebaseAuth for an activity. If AppData
 * reports a connected user, clickConnect asks whether to sign out; otherwise it opens the
 * FirebaseUI email sign-in screen with request code RC_SIGN_IN. When that screen returns, the
 * activity must call returnSignIn to copy the current user into AppData and load its mail from
 * Firestore. The outcome of a sign-out goes back to the activity through ConnectUserInterface.
 */
package com.jalmemex.bis.firebase;

import android.app.Activity;
import android.content.DialogInterface;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.R;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Collections;

public class ConnectUser {

    /**
     * Request code the activity must match in its activity-result handling before it calls
     * returnSignIn.
     */
    public static final int RC_SIGN_IN = 49754;
    private AppData appData;
    private Activity activity;
    /**
     * Tag passed to the sign-out listeners, so that the success listener acts only for a sign-out.
     */
    private static final int SIGN_OUT_TASK = 49755;
    private ConnectUserInterface connectUserInterface;


    // Lancement de la fenêtre d'authentification
    private void startSignInActivity(){
        // Does nothing when AppData already reports a connected user. Email is the only provider
        // offered.
        if (!appData.isConnect()) {
            activity.startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setTheme(R.style.LoginTheme)
                            .setAvailableProviders(
                                    Collections.singletonList(
                                            new AuthUI.IdpConfig.EmailBuilder().build()))
                            .setIsSmartLockEnabled(false, true)
                            .build(),
                    RC_SIGN_IN);
        }
    }

    /**
     * Stores the current FirebaseAuth user in AppData, null included, and returns it. appData.mail
     * is filled asynchronously: it has not changed yet when this method returns. It later becomes
     * the document's mail, or an empty string if the read fails or no document exists.
     */
    public FirebaseUser returnSignIn() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        appData.setUser(firebaseUser);
        if (firebaseUser == null) {
            return null;
        }
        appData.uid = firebaseUser.getUid();
        UserHelper.getUser(appData.uid).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                appData.mail = "";
            }
        }).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                UserData userdata = documentSnapshot.toObject(UserData.class);
                if (userdata == null) {
                    appData.mail = "";
                } else {
                    appData.mail = userdata.getMail();
                }

            }
        });
        return firebaseUser;
    }

    // Déconnexion de l'utilisateur Firebase
    public void signOutUserFromFirebase() {
        // The listeners are tied to the activity, so they are removed if the activity stops before
        // the sign-out completes.
        AuthUI.getInstance()
                .signOut(activity)
                .addOnSuccessListener(activity, updateUIAfterRESTRequestsCompleted(SIGN_OUT_TASK))
                .addOnFailureListener(activity, updateUIAfterRequestFailed(SIGN_OUT_TASK));
    }

    // Échec de la déconnexion
    private OnFailureListener updateUIAfterRequestFailed(final int origin){
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // After a failed sign-out, AppData is refreshed from FirebaseAuth instead of being
                // assumed empty.
                appData.setUser(FirebaseAuth.getInstance().getCurrentUser());
                connectUserInterface.signOutFailed();
            }
        };
    }

    // Fermeture d'utilsateur effectué
    private OnSuccessListener<Void> updateUIAfterRESTRequestsCompleted(final int origin){
        return new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (origin == SIGN_OUT_TASK){
                    appData.setUser(null);
                    connectUserInterface.signOutSuccess();
                }
            }
        };
    }


    public ConnectUser(Activity activity, ConnectUserInterface connectUserInterface){
        this.activity = activity;
        this.connectUserInterface = connectUserInterface;
        appData = AppData.getInstance();
    }

    /**
     * Implemented by the caller to learn how a sign-out ended. Sign-in results come back through
     * the activity result instead.
     */
    public interface ConnectUserInterface{
        void signOutSuccess();
        void signOutFailed();
    }


    public void clickConnect() {
        if (appData.isConnect()) {
            // Fermeture compte email
            final QuestionDialog questionDialog = new QuestionDialog(activity);
            questionDialog.setTitre(activity.getString(R.string.cd7));
            questionDialog.setQuestion(activity.getString(R.string.cd25));
            questionDialog.setOkButton(activity.getString(R.string.oui));
            questionDialog.setCancelButton(activity.getString(R.string.non));
            questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only an explicit OK signs out; any other dismissal keeps the user connected.
                    if (questionDialog.getRetour() == QuestionDialog.OK) {
                        signOutUserFromFirebase();
                    }
                }
            });
            questionDialog.show();
        } else {
            // Ouverture compte email
            startSignInActivity();
        }
    }

}
