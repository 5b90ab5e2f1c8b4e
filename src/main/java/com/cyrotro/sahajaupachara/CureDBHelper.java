package com.cyrotro.sahajaupachara;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a read-only copy of sahaja_upachara.db. Each openDataBase call copies it into the app's
 * databases folder, either from a downloaded file or from the bundled asset. onCreate and
 * onUpgrade stay empty because the tables always come from that copy.
 */
public class CureDBHelper extends SQLiteOpenHelper {

	private int dbVersion;
	private String dbName;
	/**
	 * Directory ending in "/", set by openDataBase. copyDataBase reads it, so openDataBase must
	 * run first, and being static it is shared by every instance.
	 */
	private static String DB_PATH;
	Context dbHelperContext = null;

	public CureDBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory,int dbVersion) {
		super(context, dbName, factory, dbVersion);
		this.dbName = dbName;
		this.dbHelperContext = context;
		this.dbVersion = dbVersion;
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// From Android P, databases open with write-ahead logging by default. Turning it off keeps
		// all data in the single file that copyDataBase overwrites.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			db.disableWriteAheadLogging();
		}
	}

	public void onCreate(SQLiteDatabase db) {
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase(String downloadedDBName, String downloadedDBPath)	throws IOException {
		// By calling this method and empty database will be created into
		// the default system path
		// of your application so we are going to be able to overwrite that
		// database with our database.
		this.getReadableDatabase();
		// An IOException from the copy is rethrown to the IOException handler in openDataBase.
		try {
			copyDataBase(downloadedDBName, downloadedDBPath);
		} catch (IOException e) {
			throw new IOException("Error copying database", e);
		}
	}

	/**
	 * Check if the database already exists and can be opened.
	 * 
	 * @param downloadedDBName
	 *            Name of the downloaded cure db
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(String downloadedDBName) {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + "sahaja_upachara.db";
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database doesn't exist yet.
			if (MainActivity.LOGGING) {
				Log.e(MainActivity.LOGTAG,
						"Database " + "sahaja_upachara.db" + " doesn't exist");
			}
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Copies the database from the downloaded path, or from the local
	 * assets-folder, to the just created empty database in the system folder,
	 * from where it can be accessed and handled. This is done by transferring
	 * bytestream.
	 * */
	private boolean copyDataBase(String downloadedDBName, String downloadedDBPath) throws IOException {
		// Open your local db as the input stream
		InputStream myInput = null;
		// A non-null path copies from that file; null falls back to the asset of the same name.
		if (downloadedDBPath != null) {
			File dbFile = new File(downloadedDBPath);
			myInput = new FileInputStream(dbFile);
			if (MainActivity.LOGGING) {
				Log.v(MainActivity.LOGTAG, "copyDataBase: Copying database from : " + downloadedDBPath);
			}
		}
		else {
			if (MainActivity.LOGGING) {
				Log.v(MainActivity.LOGTAG, "copyDataBase: Copying database from Assets");
			}
			try {
				myInput = dbHelperContext.getAssets().open("sahaja_upachara.db");
			} catch (Exception e) {
				if (MainActivity.LOGGING) {
					Log.v(MainActivity.LOGTAG, "Failed to open DB " + "sahaja_upachara.db" + " from the assets");
				}
				e.printStackTrace();
				return false;
			}
		}
		// Path to the just created empty db
		String outFileName = DB_PATH + "sahaja_upachara.db";
		
		if (MainActivity.LOGGING) {
			Log.v(MainActivity.LOGTAG, "copyDataBase: output path: " + outFileName);
		}

		// Open the empty db as the output stream
		OutputStream myOutput = null;
		try { 
			myOutput = new FileOutputStream(outFileName);
		} catch (Exception e) {
			if (MainActivity.LOGGING) {
				Log.v(MainActivity.LOGTAG, "Failed to open output DB for writing");
			}
			e.printStackTrace();
			return false;
		}
		// Copies in 1024-byte chunks until read returns -1. A 2,500-byte file takes writes of
		// 1024, 1024 and 452 bytes.
		byte[] buffer = new byte[1024];
		int length;
		if (myInput != null) {
		    while ((length = myInput.read(buffer)) > 0) {
			    myOutput.write(buffer, 0, length);
		    }
			// Close the streams
		    myOutput.flush();
			myOutput.close();
			myInput.close();
			return true;
		}
		else {
			return false;
		}
	}

	public SQLiteDatabase openDataBase(String downloadedDBName, String downloadedDBPath) throws SQLException {
		
		// Parent directory of the path getDatabasePath gives for the file, with a trailing slash
		// added.
		DB_PATH = dbHelperContext.getDatabasePath("sahaja_upachara.db").getParent().toString() + "/";
		if (DB_PATH == null) {
			if (MainActivity.LOGGING) {
				Log.e(MainActivity.LOGTAG, "Creating database failed- DB Path not found");
			}
			return null;
		}
		// Copy the database into place
		try {
			// Runs on every call, so the installed file is replaced from the chosen source each
			// time the database is opened.
			createDataBase(downloadedDBName, downloadedDBPath);
			if (MainActivity.LOGGING) {
				Log.v(MainActivity.LOGTAG,
						"Database " + "sahaja_upachara.db" + " was created.");
			}
		} catch (IOException e) {
			if (MainActivity.LOGGING) {
				Log.e(MainActivity.LOGTAG, "Creating database failed.");
			}
			return null;
		}
		// NO_LOCALIZED_COLLATORS skips locale collator setup, so the copied file needs no
		// android_metadata table. It is opened read-only since it is only queried.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + "sahaja_upachara.db", null,	SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		return db;
	}
}
