/*
 * Keeps the ids of favourite posts in TB_Favorite, over the shared, counted connection from
 * ZalverelDB. insertFav and removeFav write single ids, getAllFav reads every stored id in cursor
 * order, and checkIfFavoriteInTable tests one id. open() has to come before any of these, since
 * they use the connection it sets, and close() once after.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class FavoritesTable {

    static final String TABLE_FAVORITES = "TB_Favorite";

    static final String COL_ID_FAV = "id";
    static final String COL_ID_POST = "id_post";


    /**
     * id_post is the second column of TB_Favorite in ZalverelDB, and SELECT * depends on that
     * order.
     */
    private static final int NUM_COL_ID_POST = 1;


    private SQLiteDatabase database;

    public void open() {
        database = ZalverelDB.getInstance().openDatabase();
    }

    public static void close() {
        ZalverelDB.getInstance().closeDatabase();
    }

    /**
     * Does not look for an existing row, so the same post can be stored twice. Calling
     * checkIfFavoriteInTable first avoids that.
     */
    public void insertFav(int idPost) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_ID_POST, idPost);
        database.insert(TABLE_FAVORITES, null, contentValues);
    }

    /**
     * Deletes every row with that post id, duplicates included.
     */
    public void removeFav(int idPost) {
        database.delete(TABLE_FAVORITES, COL_ID_POST + " = " + idPost, null);
    }

    /**
     * Returns null, not an empty list, when the table is empty or the query raises
     * IllegalStateException, so callers must check for null.
     */
    public List<Integer> getAllFav() {
        Cursor cursor;
        try {
            cursor = database.rawQuery("SELECT * FROM " + TABLE_FAVORITES + ";", null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
        return cursorToObjects(cursor);
    }

    /**
     * Closes the cursor on every path. Collects the id_post value of each row in cursor order.
     */
    private static List<Integer> cursorToObjects(Cursor cursor) {
        if (cursor.isClosed() || cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            List<Integer> listFav = new ArrayList<Integer>();
            while (!cursor.isAfterLast()) {
                listFav.add(cursor.getInt(NUM_COL_ID_POST));
                cursor.moveToNext();
            }
            cursor.close();
            return listFav;
        }
    }

    /**
     * A failed query is logged and reported as not a favourite.
     */
    public boolean checkIfFavoriteInTable(Integer id_post) {
        String query = "SELECT * FROM " + TABLE_FAVORITES + " WHERE " + COL_ID_POST + " = " + id_post.toString() + ";";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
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
