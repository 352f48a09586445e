/*
 * Caches fetched content per URL in TB_UrlCache, keeping one row per URL when written through
 * insertItemWithCheck. getContent reads a cached value and creates the table if the lookup fails.
 * insertItemWithCheck replaces any earlier entry for the same URL with fresh content and a new
 * timestamp. open() must be called first to assign the shared database handle.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Date;

public class UrlCacheTable {

    static final String TABLE_URL_CACHE = "TB_UrlCache";

    static final String COL_ID = "id";

    static final String COL_URL = "url";
    static final String COL_CONTENT = "content";
    static final String COL_DATETIME = "timestamp";

    private SQLiteDatabase database;

    public void open() {
        ZalverelDB.getInstance();
        database = ZalverelDB.openDatabase();
    }

    public static void close() {
        ZalverelDB.getInstance();
        ZalverelDB.closeDatabase();
    }

    /**
     * Returns null when the URL is not cached. If the query throws, the table is created and, if
     * that worked, the lookup runs again; otherwise it returns null.
     */
    public String getContent(String url) {
        Cursor c = null;
        String sql = "SELECT * FROM " + TABLE_URL_CACHE + " WHERE " + COL_URL + " = ?;";
        String args[] = new String[1];
        args[0] = url;
        try {
            c = database.rawQuery(sql, args);
        } catch (Exception ex){
            ex.printStackTrace();
            // Runs only when the lookup throws; the columns created here are the ones insertItem
            // writes into.
            boolean created = ZalverelDB.safeExec(database,"CREATE TABLE " + TABLE_URL_CACHE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_URL + " TEXT, "
                    + COL_CONTENT + " INTEGER, "
                    + COL_DATETIME + " TEXT);");
            return created ? getContent(url) : null;
        }

        String res = null;
        if (c != null) {
            try {
                // Only the first matching row is read, and its column is found by name rather than
                // by position.
                if (c.moveToFirst()) {
                    res = c.getString(c.getColumnIndex(COL_CONTENT));
                }
            } catch (Exception ex){
                ex.printStackTrace();
                c.close();
                return null;
            }
            c.close();
        }
        return res;
    }

    /**
     * Delete-then-insert: an existing entry for the URL is removed first, so the new content and
     * timestamp replace it rather than adding a second row.
     */
    public void insertItemWithCheck(String url, String content) {
        if(checkIfInTable(url)) {
            removeItem(url);
        }
        insertItem(url, content);
    }

    private void insertItem(String url, String content) {

        Date date = new Date();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_URL, url);
        contentValues.put(COL_CONTENT, content);
        // Stored as the Date.toString() text of the current time.
        contentValues.put(COL_DATETIME, date.toString());
        database.insert(TABLE_URL_CACHE, null, contentValues);
    }

    private void removeItem(String url) {
        // Removes every row with this URL, not just one.
        database.delete(TABLE_URL_CACHE, COL_URL + " = ?", new String[]{url});
    }

    /**
     * Returns false when the query throws, so insertItemWithCheck goes straight to the insert.
     */
    private boolean checkIfInTable(String url) {
        Cursor c = null;
        String sql = "SELECT * FROM " + TABLE_URL_CACHE + " WHERE " + COL_URL + " = ?;";
        String args[] = new String[1];
        args[0] = url;
        try {
            c = database.rawQuery(sql, args);
        } catch (Exception ex) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            ex.printStackTrace();
        }

        if (c != null) {
            if (c.getCount() > 0) {
                c.close();
                return true;
            } else {
                c.close();
                return false;
            }
        }
        return false;
    }
}
