package com.cyrotro.sahajaupachara;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

/**
 * Reads the remedies of one language from sahaja_upachara.db through CureDBHelper. The table named
 * after the language holds ailment, roga, symptoms, precautions and cure1 to cure6; the one row of
 * table db_version holds the version of the file.
 */
public class CureDB {

    private static final String DB_NAME = "sahaja_upachara.db";
    // Every file keeps PRAGMA user_version 0, so the helper never sees a downgrade when a shipped
    // copy replaces a downloaded one.
    private static final int DB_HELPER_VERSION = 1;

    private Context context;
    private String language;
    private CureDBHelper dbHelper = null;
    private SQLiteDatabase db = null;

    public CureDB(Context context, String language) {
        this.context = context;
        this.language = language;
    }

    /**
     * Copies the file at downloadedDBPath, or the asset when it is null, into place and opens it.
     */
    public boolean open(String downloadedDBPath) {
        dbHelper = new CureDBHelper(context, DB_NAME, null, DB_HELPER_VERSION);
        try {
            db = dbHelper.openDataBase(DB_NAME, downloadedDBPath);
        } catch (SQLiteException e) {
            if (MainActivity.LOGGING) Log.e(MainActivity.LOGTAG, "CureDB: Opening database failed: " + e.getMessage());
            db = null;
        }
        return db != null;
    }

    /**
     * Rows whose ailment or roga contains the query; a blank query gives every row. GLOB compares
     * case-sensitively, as the transliteration needs ("t" and "T" are different letters).
     */
    public Cursor queryAllRows(String query) {
        String pattern = "*" + query.trim() + "*";
        if (MainActivity.LOGGING) Log.v(MainActivity.LOGTAG, "CureDB: Query pattern = " + pattern);
        return db.rawQuery("SELECT ailment, roga, symptoms, precautions, cure1, cure2, cure3, cure4, cure5, cure6 FROM "
                + language + " WHERE ailment GLOB ? OR roga GLOB ?", new String[] {pattern, pattern});
    }

    /**
     * Returns -1 when table db_version has no row.
     */
    public int getDatabaseVersion() {
        Cursor c = db.rawQuery("SELECT version FROM db_version", null);
        int version = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return version;
    }

    public void close() {
        if (db != null) {
            db.close();
        }
        dbHelper.close();
    }
}
