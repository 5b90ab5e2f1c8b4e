package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's Google provider: turns a Google ID token into a
 * credential (the access token is not used here).
 */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
