package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's credential: the Google ID token to sign in with.
 */
public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
