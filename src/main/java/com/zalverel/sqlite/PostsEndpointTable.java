/*
 * Keeps links between category slugs and post ids in TB_Post_Category and uses them to page
 * through stored posts. Links are added through insertItem, which first checks for an identical
 * pair, and are read back either as PostCategory rows or joined with TB_post to build Post
 * objects. open() must run before any query because it assigns the shared database handle, and
 * close() is static and closes through ZalverelDB. Database errors are logged to Crashlytics when
 * Fabric is initialized and printed, and the method then returns null or false instead of
 * throwing.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.zalverel.object.Post;
import com.zalverel.object.PostCategory;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class PostsEndpointTable {

    static final String TABLE_POSTS_ENDPOINTS = "TB_Post_Category";

    static final String COL_ID = "_id";
    public static final int NUM_ID = 0;

    static final String COL_CATEGORY_ENDPOINT = "category_slug";
    public static final int NUM_CATEGORY_ENDPOINT = 1;

    static final String COL_POST_ID = "post_id";
    public static final int NUM_POST_ID = 2;

    private SQLiteDatabase database;

    /**
     * Passed to the Post constructor when joined rows are turned into posts.
     */
    private final Context context;

    public PostsEndpointTable(Context context) {
        this.context = context;
    }

    public void open() {
        ZalverelDB.getInstance();
        database = ZalverelDB.openDatabase();
    }

    public static void close() {
        ZalverelDB.getInstance();
        ZalverelDB.closeDatabase();
    }

    /**
     * Skips the insert when the same slug and post id pair is already stored, so repeated calls
     * create no duplicate links.
     */
    void insertItem(String endpoint, int postId) {
        if(checkIfInTable(endpoint, postId)) return;
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_CATEGORY_ENDPOINT, endpoint);
        contentValues.put(COL_POST_ID, postId);

        try {
            database.insert(TABLE_POSTS_ENDPOINTS, null, contentValues);
        } catch (Exception ex) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            ex.printStackTrace();
        }
    }

    /**
     * Returns false when the query fails or counting throws, so insertItem then goes ahead with
     * the insert.
     */
    private boolean checkIfInTable(String endpoint, int postId) {
        Cursor c= null;
        String sql = "SELECT * FROM "+TABLE_POSTS_ENDPOINTS+" WHERE "+ COL_POST_ID +" = " + postId
                +" AND "+COL_CATEGORY_ENDPOINT +" = ?;";
        try {
            c = database.rawQuery(sql, new String[]{String.valueOf(endpoint)});
        } catch (Exception ex) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            ex.printStackTrace();
        }
        if (c != null) {
            try {
                boolean contains = c.getCount() > 0;
                c.close();
                return contains;
            } catch (Exception ex){
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(ex);
                }
                ex.printStackTrace();
            }
        }
        return false;
    }

    public List<PostCategory> getForPostId(int postId){
        String sql = "SELECT * FROM "+TABLE_POSTS_ENDPOINTS+" WHERE "+ COL_POST_ID+" = ?;";
        String args[] = new String[1];
        args[0] = String.valueOf(postId);
        // try-with-resources closes the cursor again after cursorToObjects has already closed it.
        // The result is null when the post has no links or the query fails.
        try (Cursor c = database.rawQuery(sql, args)){
            return cursorToObjects(c);
        } catch (Exception ex) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns at most 15 posts ordered by TB_post.id ascending. index is a row offset, not a page
     * number, so index 30 returns rows 31 to 45. A null or empty endpoint pages through all posts
     * without joining the link table. Null comes back when no rows match or on any error.
     */
    public List<Post> getPostsForEndpoint(String endpoint, Integer index){
        Cursor c = null;
        try {
            int offset = 0;
            if (index != null) {
                offset = index;
            }
            String sql;
            String[] args = null;
            if (endpoint != null && !endpoint.isEmpty()) {
                // DISTINCT keeps a post that has more than one link row for the same slug from
                // appearing twice.
                sql = "SELECT DISTINCT TB_Post.* FROM "
                        + TABLE_POSTS_ENDPOINTS + " INNER JOIN " + PostsTable.TABLE_POSTS
                        + " ON " + PostsTable.TABLE_POSTS + "." + PostsTable.COL_ID_POST + " = "
                        + TABLE_POSTS_ENDPOINTS + "." + PostsEndpointTable.COL_POST_ID
                        + " WHERE " + TABLE_POSTS_ENDPOINTS + "." + PostsEndpointTable.COL_CATEGORY_ENDPOINT + " = ?";
                sql += " ORDER BY " + PostsTable.TABLE_POSTS + "." + PostsTable.COL_ID + " ASC";
                sql += " LIMIT 15" + " OFFSET "+ offset;
                args = new String[]{endpoint};
            } else {
                sql = "SELECT DISTINCT * FROM " + PostsTable.TABLE_POSTS
                + " ORDER BY " + PostsTable.COL_ID + " ASC"
                + " LIMIT 15" + " OFFSET "+ offset;
            }
            c = database.rawQuery(sql, args);
            return PostsTable.cursorToObjects(c, context);
        } catch (Exception ex) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Returns null for zero rows and closes the cursor itself on both paths.
     */
    private static List<PostCategory> cursorToObjects(Cursor c) {

        if(c.getCount() == 0) {
            c.close();
            return null;
        }
        c.moveToFirst();
        List<PostCategory> objects = new ArrayList<>();

        while(!c.isAfterLast()) {
            objects.add(new PostCategory(c));
            c.moveToNext();
        }
        c.close();
        return objects;
    }

}
