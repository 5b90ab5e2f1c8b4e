package com.google.firebase.storage;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the Firebase Storage client's file download: copies the object from the bucket
 * folder (system property firebase.storage.dir) into the destination file and completes a real
 * Task with it; the Task fails when the property is unset or the object is missing. Of the
 * download task only addOnSuccessListener is given, which hands back that Task.
 */
public class FileDownloadTask {

    public class TaskSnapshot {
    }

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();

    FileDownloadTask(String path, File destinationFile) {
        String bucket = System.getProperty("firebase.storage.dir");
        try {
            if (bucket == null) {
                throw new IOException("No storage bucket: firebase.storage.dir is not set");
            }
            Files.copy(new File(bucket, path).toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new TaskSnapshot());
        } catch (IOException e) {
            source.setException(e);
        }
    }

    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return source.getTask().addOnSuccessListener(listener);
    }
}
