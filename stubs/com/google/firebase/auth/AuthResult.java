/*
 * Stand-in for Firebase Authentication's sign-in result (see FirebaseAuth in this folder); the app
 * only waits for it.
 */
package com.google.firebase.auth;

/**
 * Empty here; the library's AuthResult is an interface with getUser.
 */
public class AuthResult {
}
