/*
 * Stores and reads Page rows in the TB_Page table through a SQLiteDatabase handle obtained from
 * ZalverelDB. Callers call open() first, because the database field is only assigned there, then
 * use insertItem, the getters, checkIfHasData or clearTable, and finally the static close(). List
 * queries pass their cursors to cursorToObjects, while getById builds a single Page itself, and
 * each getter closes its cursor before returning.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.object.Page;

import java.util.ArrayList;
import java.util.List;

public class PagesTable {

    static final String TABLE_PAGES = "TB_Page"; 
    
    static final String COL_ID = "id";
    public static final int NUM_COL_ID = 0;
    
    static final String COL_ID_PAGE = "id_page";
    public static final int NUM_COL_ID_PAGE = 1;
    
    static final String COL_LINK = "link";
    public static final int NUM_COL_LINK = 2;
    
    static final String COL_ML_LINK = "ml_link";
    public static final int NUM_COL_ML_LINK = 3;
    
    static final String COL_TITLE = "title";
    public static final int NUM_COL_TITLE = 4;
    
    static final String COL_ML_IMAGE_URL = "ml_image_url";
    public static final int NUM_COL_ML_IMAGE_URL = 5;
    
    static final String COL_CHILDREN = "children";
    public static final int NUM_COL_CHILDREN = 6;
     
    static final String COL_LIST_TYPE = "list_type";
    public static final int NUM_COL_LIST_TYPE = 7;


    /**
     * Null until open() runs, and every query and write method dereferences it.
     */
    private SQLiteDatabase database;

    public void open() {
        ZalverelDB.getInstance();
        database = ZalverelDB.openDatabase();
    }

    /**
     * Static, so it closes the shared database through ZalverelDB rather than anything held by
     * this instance.
     */
    public static void close() {
        ZalverelDB.getInstance();
        ZalverelDB.closeDatabase();
    }

    /**
     * Maps each Page getter to its column; the row id column is not set here, and the return value
     * of insert is discarded.
     */
    public void insertItem(Page page) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_ID_PAGE, page.getId());
        contentValues.put(COL_LINK, page.getLink());
        contentValues.put(COL_ML_LINK, page.getMl_link());
        contentValues.put(COL_TITLE, page.getTitle());
        contentValues.put(COL_ML_IMAGE_URL, page.getMl_image_url());
        contentValues.put(COL_LIST_TYPE, page.getList_type());
        contentValues.put(COL_CHILDREN, page.getChildren_json());
        database.insert(TABLE_PAGES, null, contentValues);
    }
    
    /**
     * Returns null, not an empty list, when no page has the given list type.
     */
    public List<Page> getByType(String type) {
        String sql = "SELECT * FROM "+TABLE_PAGES+" WHERE "+ COL_LIST_TYPE+" = ?;";
        
        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(type)});
        return cursorToObjects(c);
    }
    
    public List<Page> getAll() {
        String sql = "SELECT * FROM "+TABLE_PAGES+";";
        
        Cursor c = database.rawQuery(sql, null);
        return cursorToObjects(c);
    }
    
    /**
     * Matches on id_page, not on the row id. Returns null when nothing matches or rawQuery yields
     * no cursor; with several matches only the first row becomes a Page.
     */
    public Page getById(int id) {
        String sql = "SELECT * FROM "+TABLE_PAGES+" WHERE "+ COL_ID_PAGE+" = '" + id+"';";
        
        Cursor c = database.rawQuery(sql, null); 
        if(c != null) {
            if(c.getCount() == 0) {
                c.close();
                return null;
            }
        } else { 
            return null; 
        }
        c.moveToFirst();
        Page page = new Page(c);
        c.close();
        return page;
    }

    /**
     * Shared by getByType and getAll. Closes the cursor on both paths and returns null for zero
     * rows, so callers must check for null rather than for an empty list.
     */
    private static List<Page> cursorToObjects(Cursor c) {
        if(c.getCount() == 0) {
            c.close();
            return null;
        }
        c.moveToFirst();
        List<Page> objects = new ArrayList<Page>();
        while(!c.isAfterLast()) {
            objects.add(new Page(c));
            c.moveToNext();
        }
        c.close();
        return objects;
    }
    
    /**
     * Returns the number of rows with the given list type, read from the single COUNT(*) row; zero
     * means none are stored.
     */
    public int checkIfHasData(String type) {
        int count = 0;
        String sql = "SELECT COUNT(*)" +
                " FROM "+ TABLE_PAGES +
                " Where "+PagesTable.COL_LIST_TYPE +" = ?;";

        Cursor c = database.rawQuery(sql, new String[]{String.valueOf(type)});
        c.moveToFirst();
        count= c.getInt(0);
        c.close();
        return count;
    }

    public void clearTable() {
        // Deletes every row, since both the where clause and its arguments are null.
        database.delete(TABLE_PAGES, null, null);
    }
}
