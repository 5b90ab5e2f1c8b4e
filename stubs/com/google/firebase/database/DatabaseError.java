package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client's error. The in-memory tree never fails a
 * read, so none is ever made; the type is what ValueEventListener.onCancelled takes.
 */
public class DatabaseError {

    private DatabaseError() {
    }

    public Exception toException() {
        return new Exception("Database error");
    }
}
