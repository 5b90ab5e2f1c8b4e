package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for the Firebase Storage client's reference: the path of an object in the bucket
 * folder (see FirebaseStorage).
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String childPath = path;
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath += (childPath.isEmpty() ? "" : "/") + key;
            }
        }
        return new StorageReference(childPath);
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(path, destinationFile);
    }
}
