/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which the registry
 * does not serve. Sign-in is a service that is not rebuilt here: this plain replacement keeps the
 * e-mail/password accounts in memory for the life of the process, with the members the app calls.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // An empty address gives an ERROR_INVALID_EMAIL task here, where the library throws
        // IllegalArgumentException at once.
        FirebaseAuthException error = checkEmail(email);
        if (error == null && !users.containsKey(email)) {
            // Every error here is a plain FirebaseAuthException; the library uses subclasses such
            // as FirebaseAuthInvalidUserException, so instanceof checks on those never match.
            error = new FirebaseAuthException("ERROR_USER_NOT_FOUND", "No account for " + email);
        }
        if (error == null && !passwords.get(email).equals(password)) {
            error = new FirebaseAuthException("ERROR_WRONG_PASSWORD", "Wrong password");
        }
        if (error != null) {
            return Tasks.forException(error);
        }
        setCurrentUser(users.get(email));
        // The user is signed in before the caller sees the task, which is already complete; the
        // library completes it later, once the server answers.
        return Tasks.forResult(new AuthResult());
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseAuthException error = checkEmail(email);
        if (error == null && users.containsKey(email)) {
            error = new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "Email in use");
        }
        if (error == null && password.length() < 6) {
            error = new FirebaseAuthException("ERROR_WEAK_PASSWORD", "Password under six characters");
        }
        if (error != null) {
            return Tasks.forException(error);
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email);
        users.put(email, user);
        passwords.put(email, password);
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult());
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        FirebaseAuthException error = checkEmail(email);
        if (error == null && !users.containsKey(email)) {
            error = new FirebaseAuthException("ERROR_USER_NOT_FOUND", "No account for " + email);
        }
        // Sends no mail; this only checks the address and that the account exists.
        return error == null ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(error);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    /**
     * A listener hears the current state when it is added, then every change, on the main thread.
     */
    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    void delete(FirebaseUser user) {
        users.remove(user.getEmail());
        passwords.remove(user.getEmail());
        if (user == currentUser) {
            setCurrentUser(null);
        }
    }

    private void setCurrentUser(FirebaseUser user) {
        if (user == currentUser) {
            return;
        }
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            notify(listener);
        }
    }

    private void notify(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    private static FirebaseAuthException checkEmail(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return new FirebaseAuthException("ERROR_INVALID_EMAIL", "Badly formatted email");
        }
        return null;
    }
}
