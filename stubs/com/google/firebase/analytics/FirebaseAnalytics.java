package com.google.firebase.analytics;

/**
 * Stand-in for Firebase Analytics: only the type, which MainActivity declares and never uses.
 */
public class FirebaseAnalytics {
}
