/*
 * Stand-in for Firebase Authentication's error (see FirebaseAuth in this folder), carrying the
 * error codes the app checks.
 */
package com.google.firebase.auth;

/**
 * Extends Exception directly; the library's class extends FirebaseException.
 */
public class FirebaseAuthException extends Exception {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
