/*
 * Sends a user-written subject and message through MessageHelper.createMessage and offers a
 * sign-out through AuthUI. A sending flag refuses a second send while one is pending. The last
 * submitted pair is kept so that an identical resubmission is refused. Both the success and
 * failure listeners clear the flag and hide the progress bar.
 */
package com.jalmemex.bis;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalmemex.bis.dialog.QuestionDialog;
import com.jalmemex.bis.firebase.MessageHelper;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class ActivityMail extends BaseActivity {

    /**
     * True from the moment a message is submitted until one of its listeners runs.
     */
    private boolean sending;
    private EditText objetView;
    private EditText messageView;

    /**
     * Both start empty, so pressing send with two empty fields is refused at once with mes3.
     */
    private String oldObjet;
    private String oldMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.activity_mail, null, false);
            mainView.addView(view);
        }
        setIcon(R.drawable.mail);
        context = this;
        setTitre(getString(R.string.mes1));
        basView.setNext(0f);
        objetView = findViewById(R.id.objet);
        messageView = findViewById(R.id.message);
        sending = false;
        oldObjet = "";
        oldMessage = "";
    }

    public void clickMail(View v) {
        if (helpManager(v.getId(),getString(R.string.aide_111))) {

        } else if (sending) {
            Toast.makeText(this,getString(R.string.mes2),Toast.LENGTH_SHORT).show();
        } else {
            String objet = objetView.getText().toString();
            String message = messageView.getText().toString();
            if (objet.equals(oldObjet) && message.equals(oldMessage)) {
                Toast.makeText(this,getString(R.string.mes3),Toast.LENGTH_SHORT).show();
            } else {
                setProgressBar(true);
                sending = true;
                // These are stored before the result is known, so after a failure the same text
                // still counts as unchanged and is refused until it is edited.
                oldObjet = objet;
                oldMessage = message;
                MessageHelper.createMessage(objet, message)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Failure shows mes4 and clears the flag so that changed text can
                                // be sent again.
                                Log.e("message", "Erreur message : "+e.getMessage());
                                Toast.makeText(ActivityMail.this, getString(R.string.mes4), Toast.LENGTH_SHORT).show();
                                setProgressBar(false);
                                sending = false;
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void t) {
                                // Success shows mes5 and clears the flag; both outcomes are logged
                                // at error level under the "message" tag.
                                Log.e("message", "Message OK");
                                Toast.makeText(ActivityMail.this, getString(R.string.mes5), Toast.LENGTH_SHORT).show();
                                setProgressBar(false);
                                sending = false;
                            }
                        });
            }
        }
    }

    @Override
    public void clickPrev(View v) {
        if (helpManager(v.getId(),getString(R.string.aide_006))) {
        } else {
            finish();
        }
    }

    @Override
    public void clickHome(View v) {
        if (helpManager(v.getId(),getString(R.string.aide_007))) {
        } else {
            finish();
        }
    }

    @Override
    public void clickConnect(View v) {
        if (helpManager(v.getId(),getString(R.string.aide_001))) {
        } else {
            // Asks for confirmation before signing out, using yes/no buttons for OK and cancel.
            final QuestionDialog questionDialog = new QuestionDialog(this);
            questionDialog.setTitre(getString(R.string.aaa8));
            questionDialog.setQuestion(getString(R.string.aaa9));
            questionDialog.setOkButton(getString(R.string.oui));
            questionDialog.setCancelButton(getString(R.string.non));
            questionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // OK comes from the Yes button and signs the user out.
                    if (questionDialog.getRetour() == QuestionDialog.OK) {
                        // Déconnexion
                        setProgressBar(true);
                        // On success the stored user is cleared and the screen closes. On failure
                        // a toast is shown and the progress bar is hidden, leaving the user signed
                        // in on this screen.
                        AuthUI.getInstance()
                                .signOut(context)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        appData.setUser(null);
                                        finish();
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Toast.makeText(context, getString(R.string.aaa10), Toast.LENGTH_SHORT).show();
                                        setProgressBar(false);
                                    }
                                });
                    }
                }
            });
            questionDialog.show();
        }
    }
}
