package com.google.firebase.storage;

/**
 * Stand-in for the Firebase Storage client: the bucket is a local folder that the system
 * property firebase.storage.dir names, and an object's path is its file path under that folder.
 */
public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
