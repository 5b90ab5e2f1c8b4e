/*
 * Fetches a per-language database file from Firebase Storage into the app's cache directory and
 * reads the version of such a file. downloadDbFile builds both the remote and local names from the
 * language, starts the download and returns the local path at once, while success or failure is
 * reported later through the listener. getDownloadDBFilePath rebuilds the same local path from
 * MainActivity.language, and getLocalFileDBVersion opens a file with CureDB to read its version.
 */
package com.cyrotro.sahajaupachara;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

public class FirebaseDownloader {

    public interface OnDownloadCompletionListner {
        void OnDownloadCompleted (String downloadFilePath);
        void OnDownloadFailed ();
    }

    private String FIREBASE_STORAGE_PATH = "sahajaupachara/database/";
    private String DB_FILE_NAME_COMMON  = "sahaja_upachara_";
    private String DB_FILE_EXT = ".db";

    private OnDownloadCompletionListner mDownloadCompletionListner;
    private Context context;
    private StorageReference mStorageRef;

    public FirebaseDownloader(Context context, OnDownloadCompletionListner listner) {
        this.context = context;
        this.mDownloadCompletionListner = listner;
        mStorageRef = FirebaseStorage.getInstance().getReference();
    }

    /**
     * For a language value such as en, the remote path is
     * sahajaupachara/database/sahaja_upachara_en.db and the local file is sahaja_upachara_en.db in
     * the cache directory.
     */
    public String downloadDbFile (String language) {

        String downloadFileName = DB_FILE_NAME_COMMON + language + DB_FILE_EXT;
        String firebaseFilePath = FIREBASE_STORAGE_PATH + downloadFileName;
        StorageReference mStorageRefFile = mStorageRef.child(firebaseFilePath);

        File localFile = new File(context.getCacheDir(), downloadFileName);
        final String downloadedFilePath = localFile.getAbsolutePath();

        if (MainActivity.LOGGING) Log.v(MainActivity.LOGTAG, "FirebaseDownloader: Firebase file path = " + firebaseFilePath);
        if (MainActivity.LOGGING) Log.v(MainActivity.LOGTAG, "FirebaseDownloader: Local download file path = " + downloadedFilePath);

        // The download runs asynchronously into the cache file; the listener hears of success with
        // the same path returned below, or of failure with no details.
        mStorageRefFile.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                if (MainActivity.LOGGING) Log.v(MainActivity.LOGTAG, "FirebaseDownloader: DB File has been downloaded, path = " + downloadedFilePath);
                mDownloadCompletionListner.OnDownloadCompleted(downloadedFilePath);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                if (MainActivity.LOGGING) Log.e(MainActivity.LOGTAG, "FirebaseDownloader: DB File download failed with error: " + exception.toString());
                mDownloadCompletionListner.OnDownloadFailed();
            }
        });

        // Returned before the download has finished, so the file may be absent or out of date
        // until OnDownloadCompleted arrives.
        return downloadedFilePath;
    }

    public String getDownloadDBFilePath () {
        // Matches the path downloadDbFile produces only when that call was given the same language
        // as MainActivity.language.
        String downloadFileName = DB_FILE_NAME_COMMON + MainActivity.language + DB_FILE_EXT;
        File localFile = new File(context.getCacheDir(), downloadFileName);
        return localFile.getAbsolutePath();
    }

    /**
     * Returns -1 when a given path does not exist or the database fails to open; otherwise it
     * returns the version CureDB reports and closes the database after reading it.
     */
    public int getLocalFileDBVersion (String strDbPath) {
        File dbFile = null;
        CureDB cureDb = null;
        int  localDbVersion = -1;

        // A null path is handed to CureDB as is; a given path must exist
        if (strDbPath != null) {
            dbFile = new File(strDbPath);
            if ( !dbFile.exists() ) {
                return localDbVersion;
            }
        }

        cureDb = new CureDB(this.context, MainActivity.language);
        if ( !cureDb.open(strDbPath) ) {
            if (MainActivity.LOGGING) Log.e(MainActivity.LOGTAG, "FirebaseDownloader: Database file " + strDbPath + " failed to open");
            return localDbVersion;
        }

        localDbVersion = cureDb.getDatabaseVersion();

        if (MainActivity.LOGGING) Log.v(MainActivity.LOGTAG, "FirebaseDownloader: Version of the database file " + strDbPath + " = " + localDbVersion);

        cureDb.close();

        return localDbVersion;
    }
}
