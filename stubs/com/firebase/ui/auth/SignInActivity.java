/*
 * Plain sign-in screen of the AuthUI stand-in (see AuthUI in this folder), built in code: an e-mail
 * field, a password field and a button. It signs in through the FirebaseAuth stand-in, creating the
 * account when the address is unknown, and finishes with RESULT_OK; back gives RESULT_CANCELED.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;

public class SignInActivity extends Activity {

    static final String ACTION = "com.firebase.ui.auth.SIGN_IN";
    static final String THEME = "theme";

    private EditText email;
    private EditText password;
    private TextView error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = new EditText(this);
        password.setHint("Mot de passe");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button button = new Button(this);
        button.setText("Connexion");
        error = new TextView(this);
        layout.addView(email);
        layout.addView(password);
        layout.addView(button);
        layout.addView(error);
        setContentView(layout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        final String mail = email.getText().toString();
        final String secret = password.getText().toString();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(mail, secret)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            done();
                        } else if ("ERROR_USER_NOT_FOUND".equals(((FirebaseAuthException) task.getException()).getErrorCode())) {
                            // An unknown address is registered at once with the typed password,
                            // where the library's e-mail flow first shows a sign-up form asking
                            // for a name.
                            FirebaseAuth.getInstance().createUserWithEmailAndPassword(mail, secret)
                                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(Task<AuthResult> created) {
                                            if (created.isSuccessful()) {
                                                done();
                                            } else {
                                                error.setText(created.getException().getMessage());
                                            }
                                        }
                                    });
                        } else {
                            error.setText(task.getException().getMessage());
                        }
                    }
                });
    }

    private void done() {
        // Finishes with no result data, where the library's flow returns an intent from which
        // IdpResponse.fromResultIntent reads the outcome.
        setResult(RESULT_OK);
        finish();
    }
}
