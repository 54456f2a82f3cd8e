/*
 * Stand-in for FirebaseUI's AuthUI (com.firebaseui:firebase-ui-auth), which cannot run without
 * Firebase Authentication. Sign-in is not rebuilt: this plain replacement signs out through the
 * FirebaseAuth stand-in and builds an intent for the plain sign-in screen of this folder.
 */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    /** Signs out on the main thread of the given context, as the library does. */
    public Task<Void> signOut(Context context) {
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FirebaseAuth.getInstance().signOut();
                done.setResult(null);
            }
        });
        return done.getTask();
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static class SignInIntentBuilder {

        private int theme;

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        /**
         * The providers are ignored here; the library offers the sign-in methods listed.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        /**
         * Both flags are ignored here; the library uses them for Smart Lock.
         */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean credentials, boolean hints) {
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(SignInActivity.ACTION);
            intent.putExtra(SignInActivity.THEME, theme);
            return intent;
        }
    }
}
