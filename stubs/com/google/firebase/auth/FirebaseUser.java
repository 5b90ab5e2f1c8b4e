package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's user: FirebaseAuth.getCurrentUser gives one while
 * somebody is signed in.
 */
public class FirebaseUser {
    FirebaseUser() {
    }
}
