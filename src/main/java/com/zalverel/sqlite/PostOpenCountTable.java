/*
 * insertItem writes one row per open, and getOpenCount reads the rows back through countSince,
 * running one query for each window ending now. open must be called before either method, since
 * both use the database handle it sets; close is static and goes straight to ZalverelDB. Times are
 * stored as text and cast back to integers in the query.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.TimeUnit;

/**
 * One row per post open, with the time of the open in epoch milliseconds. The counts are sent as
 * headers with every API request, so getOpenCount never throws.
 */
public class PostOpenCountTable {

    static final String TABLE_POST_OPEN = "TB_Post_Open";

    static final String COL_ID = "id";
    static final String COL_ID_POST = "id_post";
    /**
     * Declared TEXT although it holds a number; countSince casts it back before comparing.
     */
    static final String COL_DATETIME = "timestamp";

    /**
     * Null until open is called; insertItem then throws a NullPointerException, while countSince
     * catches it and returns 0.
     */
    private SQLiteDatabase database;

    public void open() {
        ZalverelDB.getInstance();
        database = ZalverelDB.openDatabase();
    }

    public static void close() {
        ZalverelDB.getInstance();
        ZalverelDB.closeDatabase();
    }

    public void insertItem(int postId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_ID_POST, postId);
        // Stored as the decimal string of the milliseconds, so the CAST in countSince can read it
        // back as an integer.
        contentValues.put(COL_DATETIME, String.valueOf(System.currentTimeMillis()));
        database.insert(TABLE_POST_OPEN, null, contentValues);
    }

    /**
     * Posts opened in the last 1, 7 and 30 days, each post counted once. A failed query gives 0.
     */
    public PostCount getOpenCount() {
        // A single now for all three windows, so they end at the same instant; for example, a post
        // opened three days ago and again an hour ago counts 1 for the day, 1 for the week and 1
        // for the month.
        final long now = System.currentTimeMillis();
        return new PostCount(countSince(now - TimeUnit.DAYS.toMillis(1)),
                countSince(now - TimeUnit.DAYS.toMillis(7)),
                countSince(now - TimeUnit.DAYS.toMillis(30)));
    }

    private int countSince(long since) {
        // Both the stored value and the bound argument are text, so without the casts the
        // comparison would be between strings, not numbers.
        String sql = "SELECT COUNT(DISTINCT " + COL_ID_POST + ") FROM " + TABLE_POST_OPEN
                + " WHERE CAST(" + COL_DATETIME + " AS INTEGER) >= CAST(? AS INTEGER);";
        Cursor c = null;
        try {
            c = database.rawQuery(sql, new String[]{String.valueOf(since)});
            // COUNT returns exactly one row, even when nothing matches, and gives 0 then.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception ex) {
            // Reported to Crashlytics only when Fabric has been initialized; the stack trace is
            // printed either way.
            if (Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            ex.printStackTrace();
            // The table may be missing on an old database; it is created for the next read.
            if (database != null) {
                ZalverelDB.safeExec(database, "CREATE TABLE IF NOT EXISTS " + TABLE_POST_OPEN + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COL_ID_POST + " INTEGER, "
                        + COL_DATETIME + " TEXT);");
            }
            // A failure zeroes only this window; the other windows still run their own queries.
            return 0;
        } finally {
            // The cursor is closed on both the success and the failure path.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Immutable result of getOpenCount. When all three queries succeed, month is never below week
     * and week never below day, because the windows nest and share one end.
     */
    public static class PostCount {
        private final int day;
        private final int week;
        private final int month;

        PostCount(int day, int week, int month) {
            this.day = day;
            this.week = week;
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public int getWeek() {
            return week;
        }

        public int getMonth() {
            return month;
        }
    }
}
