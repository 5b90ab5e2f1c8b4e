package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication's sign-in result, which the app only names as a type.
 */
public interface AuthResult {
}
