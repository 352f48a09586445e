/*
 * Owns the app's SQLite file: it defines seven tables, creates them on first use, upgrades older
 * files and can drop and rebuild everything. The table classes share one helper instance and one
 * writable connection. An open counter makes the first openDatabase open the connection and the
 * matching last closeDatabase close it. getInstance must have run before openDatabase, because
 * openDatabase reads the instance field directly.
 */
package com.zalverel.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;
import com.zalverel.application.BaseApplication;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.atomic.AtomicInteger;

public class ZalverelDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "zalverel.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for existing files. onUpgrade only adds
     * post_type when the old version is below 14.
     */
    private static final int DB_VERSION = 14;

    /**
     * The connection handed to every openDatabase caller. It stays open while the counter is above
     * zero.
     */
    private static SQLiteDatabase mDatabase;
    private static volatile ZalverelDB sInstance;

    private static final String CREATE_TABLE_FAVORITES = "CREATE TABLE TB_Favorite (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, id_post INTEGER NOT NULL);";

    /**
     * The post_type column comes from colPostTypeSQL, so new files and files upgraded by
     * upgradeVersion14 get the same definition.
     */
    private static final String CREATE_TABLE_POSTS = "CREATE TABLE TB_post " +
            "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "id_post INTEGER, " +
            "title TEXT NOT NULL, " +
            "content TEXT NOT NULL, " +
            "author TEXT, " +
            "permalink TEXT, " +
            "date TEXT, " +
            "images TEXT, " +
            "imagesWidth INTEGER, " +
            "imagesHeight INTEGER, " +
            "sticky INTEGER, " +
            "videos TEXT, " +
            "post_description TEXT, " +
            "categories TEXT, " +
            "comments_count INTEGER, " +
            "lazy TEXT, " +
            "custom1 TEXT, " +
            "excerpt TEXT, " +
            colPostTypeSQL() + ");";

    private static final String CREATE_TABLE_PAGES =
        "CREATE TABLE TB_Page (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "id_page INTEGER, " +
            "link TEXT, " +
            "ml_link TEXT, " +
            "title TEXT NOT NULL, " +
            "ml_image_url TEXT," +
            "children TEXT," +
            "list_type TEXT); ";

    static final String CREATE_TABLE_URL_CACHE =
            "CREATE TABLE TB_UrlCache (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "url TEXT, " +
                    "content INTEGER, " +
                    "timestamp TEXT);";

    static final String CREATE_TABLE_POST_OPEN =
            "CREATE TABLE TB_Post_Open (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id_post INTEGER, " +
                    "timestamp TEXT);";

    private static final String CREATE_TABLE_POST_CATEGORIES = "CREATE TABLE TB_Post_Category (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "category_slug TEXT, " +
            "post_id INTEGER); ";


    /**
     * Column names match the constants in CacheTable.
     */
    private static final String CREATE_TABLE_CACHE =
            "CREATE TABLE TB_Cache (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "id_cache INTEGER, " +
                    "content TEXT, " +
                    "type INTEGER );";

    private ZalverelDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    /**
     * Counts openDatabase calls not yet matched by closeDatabase. With two tables open the count
     * is 2. The first close leaves 1 and the connection open; the second brings it to 0 and closes
     * it.
     */
    private static final AtomicInteger mOpenCounter = new AtomicInteger();


    /**
     * Static and synchronized like openDatabase and closeDatabase, so all three share the class
     * lock. Instance creation and counting therefore never interleave.
     */
    public static synchronized ZalverelDB getInstance() {
        if (sInstance == null) {
            sInstance = new ZalverelDB(BaseApplication.getContext());
        }
        return sInstance;
    }

    /**
     * Only the call that moves the count from 0 to 1 calls getWritableDatabase. Later calls return
     * the same object.
     */
    synchronized static SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = sInstance.getWritableDatabase();
        }
        return mDatabase;
    }

    synchronized static void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();
        }
    }

    /**
     * Each statement runs through safeExec, so a failing CREATE is logged and the remaining tables
     * are still created.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        safeExec(database, CREATE_TABLE_FAVORITES);
        safeExec(database, CREATE_TABLE_POSTS);
        safeExec(database, CREATE_TABLE_PAGES);
        safeExec(database, CREATE_TABLE_CACHE);
        safeExec(database, CREATE_TABLE_URL_CACHE);
        safeExec(database, CREATE_TABLE_POST_OPEN);
        safeExec(database, CREATE_TABLE_POST_CATEGORIES);
    }

    /**
     * IF EXISTS lets the drop succeed for a table that was never created.
     */
    private static void removeTable(SQLiteDatabase db, String tableName) {
        String sql = "DROP TABLE ";
        sql += " IF EXISTS ";
        sql += tableName;
        sql += ";";
        safeExec(db, sql);
    }

    /**
     * Returns true on success. On any exception it logs to Crashlytics when Fabric is set up,
     * prints the trace and returns false.
     */
    static boolean safeExec(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 14) upgradeVersion14(database);
    }

    /**
     * Calls getInstance first so openDatabase has an instance. Then it drops and recreates all
     * seven tables in onCreate's order, leaving them empty.
     */
    public static void clearDB() {
        getInstance();
        SQLiteDatabase db = openDatabase();
        removeTable(db, "TB_Favorite");
        removeTable(db, "TB_post");
        removeTable(db, "TB_Page");
        removeTable(db, "TB_Cache");
        removeTable(db, "TB_UrlCache");
        removeTable(db, "TB_Post_Open");
        removeTable(db, "TB_Post_Category");

        safeExec(db, CREATE_TABLE_FAVORITES);
        safeExec(db, CREATE_TABLE_POSTS);
        safeExec(db, CREATE_TABLE_PAGES);
        safeExec(db, CREATE_TABLE_CACHE);
        safeExec(db, CREATE_TABLE_URL_CACHE);
        safeExec(db, CREATE_TABLE_POST_OPEN);
        safeExec(db, CREATE_TABLE_POST_CATEGORIES);
    }

    /**
     * Runs execSQL directly instead of through safeExec, so an error here propagates out of
     * onUpgrade.
     */
    private static void upgradeVersion14(SQLiteDatabase db) {
        final String sql = "ALTER TABLE TB_post ADD COLUMN " + colPostTypeSQL();
        db.execSQL(sql);
    }

    /**
     * Shared by the create statement and the upgrade, so both define the column the same way.
     */
    private static String colPostTypeSQL() {
        return "post_type TEXT ";
    }
}
