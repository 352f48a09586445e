/*
 * Stores and reads text content in TB_Cache through the connection that ZalverelDB shares and
 * counts. insertItemWithCheck replaces any earlier row for the same key by checking, deleting and
 * then inserting. getContent returns the content of the first matching row. Query failures are
 * logged and turned into null or false results instead of being thrown.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Rows are keyed by (type, id_cache), where type is PostType or PageType. open() must come before
 * any query. Each open() must be matched by one close() because ZalverelDB counts opens.
 */
public class CacheTable {

    /**
     * Codes for the type column. They keep post and page entries apart when both use the same
     * id_cache value.
     */
    public static final int PostType = 2;
    public static final int PageType = 1;


    static final String TABLE_CACHE = "TB_Cache";

    static final String COL_ID = "id";
    static final String COL_ID_CACHE = "id_cache";
    static final String COL_CONTENT = "content";
    static final String COL_TYPE = "type";


    /**
     * Set by open() from the shared connection.
     */
    private SQLiteDatabase database;

    public void open() {
        database = ZalverelDB.getInstance().openDatabase();
    }

    /**
     * Static and tied to no instance: it only lowers the shared open count. The connection closes
     * when that count reaches zero.
     */
    public static void close() {
        ZalverelDB.getInstance().closeDatabase();
    }

    /**
     * Returns null when the query throws, when no row matches, or when reading the column fails.
     * With several matching rows only the first is read.
     */
    public String getContent(int type, int idCache) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM " + TABLE_CACHE + " WHERE " + COL_TYPE + " = ? AND " + COL_ID_CACHE + " = ?;", new String[]{String.valueOf(type), String.valueOf(idCache)});
        } catch (Exception e) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
            e.printStackTrace();
        }

        String content = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst())
                    content = cursor.getString(cursor.getColumnIndex(COL_CONTENT));
            } catch (Exception e) {
                e.printStackTrace();
                cursor.close();
                return null;
            }
            cursor.close();
        }
        return content;
    }

    /**
     * Delete-then-insert keeps at most one row per key as long as all writes go through here. The
     * replacement row gets a new id.
     */
    public void insertItemWithCheck(int type, int idCache, String content) {
        if (checkIfInTable(type, idCache)) {
            removeItem(type, idCache);
        }
        insertItem(type, idCache, content);
    }

    private void insertItem(int type, int idCache, String content) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_ID_CACHE, idCache);
        contentValues.put(COL_CONTENT, content);
        contentValues.put(COL_TYPE, type);
        database.insert(TABLE_CACHE, null, contentValues);
    }

    private void removeItem(int type, int idCache) {
        database.delete(TABLE_CACHE, COL_TYPE + " = ? AND " + COL_ID_CACHE + " = ?", new String[]{String.valueOf(type), String.valueOf(idCache)});
    }

    /**
     * A failed query counts as not present, so insertItemWithCheck then inserts without deleting.
     */
    private boolean checkIfInTable(int type, int idCache) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM " + TABLE_CACHE + " WHERE " + COL_TYPE + " = ? AND " + COL_ID_CACHE + " = ?;", new String[]{String.valueOf(type), String.valueOf(idCache)});
        } catch (Exception e) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        }
        return false;
    }

}
