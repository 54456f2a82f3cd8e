/*
 * Runs an email and password sign-in dialog on FirebaseAuth that can switch to account creation
 * and can send a password-reset email. OK checks both fields, then either signs in or creates an
 * account. Creation also happens when sign-in reports an unknown user and the user agrees to
 * create one. Before creating, it looks in Firestore for a user document with this device's
 * ANDROID_ID, and the answer sets the new document's starting token count. setProgress controls a
 * busy overlay and the isProgress flag, and while that flag is set OK and Cancel sign out instead
 * of acting normally. origineDialog records why the shared information dialog was shown, so that
 * its dismiss listener can finish or roll back a creation.
 */
package com.jalmemex.bis.firebase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmemex.bis.Data.AppData;
import com.jalmemex.bis.R;
import com.jalmemex.bis.dialog.InformationDialog;
import com.jalmemex.bis.dialog.QuestionDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Map;

public class ConnectDialog extends Dialog {

    /**
     * Values of origineDialog. RIEN means closing the information dialog needs no follow-up, and
     * the other two make the dismiss listener call finCreation with true or false.
     */
    private static final int RIEN = 0;
    private static final int CREATION_SUCCESS = 1;
    private static final int CREATION_FAILED = 2;

    /**
     * mode decides what clickOk does with valid input: sign in or create an account. The dialog
     * starts in MODE_CONNECT.
     */
    private static final int MODE_CONNECT = 1;
    private static final int MODE_CREATION = 2;

    /**
     * One InformationDialog instance is reused for every message, so the dismiss listener
     * registered in the constructor runs after each of them.
     */
    private InformationDialog informationDialog;
    private AppData appData = AppData.getInstance();
    private Context context;
    private EditText emailEditText;
    private EditText passwordEditText;
    private FirebaseAuth firebaseAuth;
    private RelativeLayout progress;
    /**
     * True while an auth or Firestore request is pending, and changed only through setProgress.
     * clickOk and clickAbandon check it before anything else.
     */
    private boolean isProgress;
    private LinearLayout mainLayout;
    private TextView textPause;
    /**
     * Holds the user created by createUser so that finCreation can delete it when the document
     * write fails. It is cleared when auth creation fails.
     */
    private FirebaseUser firebaseUser;
    /**
     * ANDROID_ID read in creationCompte and written into the new user document by createUser.
     */
    private String deviceID;
    private int mode;
    private TextView oubliView;
    private TextView titreView;
    private TextView modeView;
    /**
     * Why informationDialog was last shown. createUser's Firestore callbacks set it, and every
     * dismissal resets it to RIEN.
     */
    private int origineDialog;


    public ConnectDialog(final  Context context) {
        super(context);
        setContentView(R.layout.dialog_connect);
        setCanceledOnTouchOutside(false);
        this.context = context;
        this.emailEditText = findViewById(R.id.emailID);
        this.passwordEditText = findViewById(R.id.passwordID);
        this.progress = findViewById(R.id.progress);
        this.mainLayout = findViewById(R.id.mainId);
        this.textPause = findViewById(R.id.textPause);
        textPause.setText(context.getString(R.string.cd1));
        informationDialog = new InformationDialog(context);
        firebaseAuth = FirebaseAuth.getInstance();
        titreView = findViewById(R.id.titre);
        modeView = findViewById(R.id.creation);
        oubliView = findViewById(R.id.oubli);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAbandon();
            }
        });

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOk();
            }
        });

        oubliView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOubli();
            }
        });

        modeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCreation();
            }
        });

        // Every dismissal of the shared information dialog passes through here, and only those
        // that follow the user-document write continue the creation flow. Resetting to RIEN stops
        // later error messages from triggering finCreation a second time.
        informationDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (origineDialog == CREATION_SUCCESS){
                    finCreation(true);
                }
                if (origineDialog == CREATION_FAILED){
                    finCreation(false);
                }
                origineDialog = RIEN;
            }
        });
        mode = MODE_CONNECT;
    }

    /**
     * Switches between sign-in and creation modes and swaps the title and toggle texts. The
     * forgotten-password link is shown only in sign-in mode.
     */
    private void clickCreation() {
        if (mode == MODE_CREATION){
            mode = MODE_CONNECT;
            modeView.setText(R.string.cd27);
            titreView.setText(R.string.cd28);
            oubliView.setVisibility(View.VISIBLE);
        } else {
            mode = MODE_CREATION;
            modeView.setText(R.string.cd26);
            titreView.setText(R.string.cd29);
            oubliView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Error code used when a failed task carries no FirebaseAuthException, either because
     * getException() is null or because the cast fails.
     */
    private static final String CONNEXION = "CONNEXION";
    /**
     * Sends a reset email to the address in the email field once the user confirms yes. An empty
     * field shows an error and asks nothing.
     */
    private void clickOubli() {
        Log.i("ttt", "mot de passe oublie");
        final String email = emailEditText.getText().toString();
        Log.i("ttt", "email : " + email);
        if (email.equals("")) {
            informationDialog.setTitre(context.getString(R.string.cd2));
            informationDialog.setInformation(context.getString(R.string.cd3));
            informationDialog.show();
        } else {
            final QuestionDialog questionDialog = new QuestionDialog(context);
            questionDialog.setTitre(context.getString(R.string.cd4));
            questionDialog.setQuestion(context.getString(R.string.cd5));
            questionDialog.setOkButton(context.getString(R.string.oui));
            questionDialog.setCancelButton(context.getString(R.string.non));
            questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // On a cancelled confirmation nothing is sent, and the overlay was never
                    // turned on, so there is nothing to undo.
                    if (questionDialog.getRetour() == QuestionDialog.CANCEL){
                        return;
                    }
                    textPause.setText(context.getString(R.string.cd6));
                    setProgress(true);
                    firebaseAuth.sendPasswordResetEmail(email)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    String code = CONNEXION;
                                    if (task.isSuccessful()) {
                                        informationDialog.setTitre(context.getString(R.string.cd7));
                                        informationDialog.setInformation(context.getString(R.string.cd8) + email);
                                    } else {
                                        // A non-auth exception makes the cast throw. The empty
                                        // catch then leaves code at CONNEXION, which has no case
                                        // below and falls to the default message.
                                        try {
                                            if (task.getException() != null) {
                                                FirebaseAuthException authException = (FirebaseAuthException) task.getException();
                                                code = authException.getErrorCode();
                                            }
                                        } catch (Exception e) {
                                        }
                                        informationDialog.setTitre(context.getString(R.string.cd2));
                                        Log.i("ttt", "erreur : " + code);
                                        switch (code) {
                                            case "ERROR_USER_NOT_FOUND":
                                                informationDialog.setInformation(context.getString(R.string.cd9) + email);
                                                break;

                                            case "ERROR_INVALID_EMAIL":
                                                informationDialog.setInformation(context.getString(R.string.cd10));
                                                break;

                                            default:
                                                informationDialog.setInformation(context.getString(R.string.cd11));
                                        }
                                    }
                                    // Runs after success and failure alike: the chosen message is
                                    // shown and the overlay is cleared.
                                    informationDialog.show();
                                    setProgress(false);
                                }
                            });
                }
            });
            questionDialog.show();
        }
    }

    /**
     * While a request is pending, Cancel signs out and clears the overlay but leaves the dialog
     * open. Otherwise it closes the dialog.
     */
    private void clickAbandon() {
        if (isProgress){
            firebaseAuth.signOut();
            setProgress(false);
        } else {
            dismiss();
        }
    }

    /**
     * While busy, OK behaves like Cancel. Otherwise it checks the fields and then acts according
     * to mode.
     */
    private void clickOk() {
        if (isProgress){
            firebaseAuth.signOut();
            setProgress(false);
            return;
        }
        final String email = emailEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        // Builds one message from the empty fields. An empty email gives cd12, an empty password
        // alone gives cd14, and both empty give cd12 followed by cd13. A period is then appended.
        String message = "";
        if (email.equals("")){
            message = context.getString(R.string.cd12);
        }
        if (password.equals("")){
            if (!message.equals("")){
                message += context.getString(R.string.cd13);
            } else {
                message = context.getString(R.string.cd14);
            }
        }
        if (!message.equals("")){
            message += ".";
            informationDialog.setTitre(context.getString(R.string.cd2));
            informationDialog.setInformation(message);
            informationDialog.show();
        } else if (mode == MODE_CREATION){
            creationCompte();
        } else {
            textPause.setText(context.getString(R.string.cd15));
            setProgress(true);
            // Any user already signed in is signed out first, so that only the session from the
            // sign-in below remains.
            firebaseUser = firebaseAuth.getCurrentUser();
            if (firebaseUser != null){
                firebaseAuth.signOut();
            }
            firebaseAuth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        public void onComplete(Task<AuthResult> task) {
                            completeListener(task);
                        }
                    });
        }

    }

    /**
     * Handles the sign-in result. Success closes the dialog. ERROR_USER_NOT_FOUND offers to create
     * the account instead of showing an error. Every other code is mapped to a message, and the
     * overlay is cleared.
     */
    private void completeListener(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            setProgress(false);
            dismiss();
        } else {
            String code = CONNEXION;
            try {
                if (task.getException() != null) {
                    FirebaseAuthException authException = (FirebaseAuthException) task.getException();
                    code = authException.getErrorCode();
                }
            } catch (Exception e) {}
            if(code.equals("ERROR_USER_NOT_FOUND")){
                createMail();
            } else {
                informationDialog.setTitre(context.getString(R.string.cd2));
                switch (code) {
                    case "ERROR_INVALID_EMAIL":
                        informationDialog.setInformation(context.getString(R.string.cd17));
                        break;

                    case "ERROR_WRONG_PASSWORD":
                        informationDialog.setInformation(context.getString(R.string.cd18));
                        break;

                    case "ERROR_WEAK_PASSWORD" :
                        informationDialog.setInformation(context.getString(R.string.cd19));
                        break;

                    // Reached when the failure had no FirebaseAuthException, because code keeps
                    // its starting value CONNEXION.
                    case CONNEXION :
                        informationDialog.setInformation(context.getString(R.string.cd16));
                        break;

                    default:
                        informationDialog.setInformation(context.getString(R.string.cd20));
                }
                setProgress(false);
                informationDialog.show();
            }
        }

    }

    /**
     * Asks whether to create an account for the unknown email, and clears the overlay while the
     * question is open. Yes runs creationCompte with the same field values, and no leaves the
     * dialog idle.
     */
    private void createMail() {
        final QuestionDialog questionDialog = new QuestionDialog(context);
        questionDialog.setTitre(context.getString(R.string.cd21));
        questionDialog.setQuestion(context.getString(R.string.cd22));
        questionDialog.setOkButton(context.getString(R.string.oui));
        questionDialog.setCancelButton(context.getString(R.string.non));
        questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (questionDialog.getRetour() == QuestionDialog.CANCEL){
                    setProgress(false);
                } else {
                   creationCompte();
                }
            }
        });
        setProgress(false);
        questionDialog.show();
    }

    /**
     * Looks for at most one user document holding this device's ANDROID_ID. An empty result tells
     * createUser that no account has this device yet. A failed query, or one with a null result,
     * shows an error and stops the flow.
     */
    private void creationCompte() {
        textPause.setText(context.getString(R.string.cd23));
        deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i("ttt", "unique id : " + deviceID);
        UserHelper.getUsersCollection().whereEqualTo(UserHelper.DEVICEID, deviceID).limit(1).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if(task.isSuccessful() && task.getResult() != null){
                            createUser(task.getResult().isEmpty());
                        } else {
                            Log.i("ttt", "problème requête");
                            informationDialog.setTitre(context.getString(R.string.cd2));
                            informationDialog.setInformation(context.getString(R.string.cd24));
                            informationDialog.show();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i("ttt", "onFailure");
            }
        });
    }

    /**
     * Creates the auth account from the current field values, then writes a user document whose id
     * is the new UID. vide is true when no document has this device ID; the new user then starts
     * with appData.JETON_MIN in JETON_1, and otherwise with 0. For example, a second account made
     * on the same device starts with 0.
     */
    private void createUser(final boolean vide) {
        final String mailAddress = emailEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        firebaseAuth.createUserWithEmailAndPassword(mailAddress, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        String code = CONNEXION;
                        if (task.isSuccessful()) {
                            // creation du compte ok
                            firebaseUser = firebaseAuth.getCurrentUser();
                            // ajout des reference tables
                            final Map map = new HashMap();
                            map.put(UserHelper.JETON_1, vide ? appData.JETON_MIN : 0);
                            map.put(UserHelper.FLAG, 0);
                            map.put(UserHelper.MAINCPT, 0);
                            map.put(UserHelper.AWARD, 0);
                            map.put(UserHelper.UID, firebaseUser.getUid());
                            map.put(UserHelper.MAIL, firebaseUser.getEmail() );
                            map.put(UserHelper.DEVICEID, deviceID );
                            // origineDialog is set before show(), so closing this message finishes
                            // the creation. Success closes the dialog, and failure deletes the new
                            // auth account so that no account is left without its document.
                            UserHelper.getUsersCollection().document(firebaseUser.getUid()).set(map).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    origineDialog = CREATION_SUCCESS;
                                    informationDialog.setTitre(context.getString(R.string.cd7));
                                    informationDialog.setInformation(vide ? context.getString(R.string.creation, appData.JETON_MIN) :
                                            context.getString(R.string.creation2));
                                    informationDialog.show();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    origineDialog = CREATION_FAILED;
                                    // informations dialogue
                                    informationDialog.setTitre(context.getString(R.string.cd2));
                                    informationDialog.setInformation(context.getString(R.string.cd24));
                                    informationDialog.show();
                                    Log.i("ttt", "erreur 1 : " + e.toString());
                                }
                            });
                        } else {
                            // Auth creation failed, so there is no user to remove. firebaseUser is
                            // cleared and origineDialog stays RIEN, so closing this message
                            // triggers no follow-up.
                            try {
                                if (task.getException() != null) {
                                    FirebaseAuthException authException = (FirebaseAuthException) task.getException();
                                    code = authException.getErrorCode();
                                }
                            } catch (Exception e) {
                            }
                            informationDialog.setTitre(context.getString(R.string.cd2));
                            switch (code) {
                                case "ERROR_WEAK_PASSWORD":
                                    informationDialog.setInformation(context.getString(R.string.cd19));
                                    break;

                                case "ERROR_EMAIL_ALREADY_IN_USE":
                                    informationDialog.setInformation(context.getString(R.string.cd30));
                                    break;

                                default:
                                    informationDialog.setInformation(context.getString(R.string.cd24));
                            }
                            informationDialog.show();
                            firebaseUser = null;
                        }
                    }
                });
    }

    /**
     * Called only from the information dialog's dismiss listener. When ok is true the dialog
     * closes. Otherwise the auth account whose document write failed is deleted, and the overlay
     * is cleared when the deletion ends, whatever its outcome.
     */
    private void finCreation(boolean ok) {
        if (ok) {
            dismiss();
        } else {
            firebaseUser.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    setProgress(false);
                }
            });
        }
    }

    /**
     * The only place that keeps isProgress, the overlay's visibility and the dimming of the main
     * layout in step. The layout is shown at 0.7 alpha while busy.
     */
    private void setProgress(boolean b) {
        isProgress = b ;
        progress.setVisibility( isProgress ? View.VISIBLE : View.INVISIBLE);
        mainLayout.setAlpha(isProgress ? 0.7f : 1.0f );
    }
}
