/*
 * Caches posts in the TB_post table and reads them back as full Post objects, or as lighter
 * PostListItem rows for a list of favourite ids. Writes go through insertPostWithCheck, which
 * inserts a new post or, for one already stored, only records its link to a category slug through
 * PostsEndpointTable. open() assigns the shared database handle and reads the list format from
 * PostSettings into showExtended, so it must run before any other instance method. Most database
 * errors are logged to Crashlytics when Fabric is initialized, printed, and turned into a null or
 * no-op result.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListFormat;
import com.zalverel.object.Image;
import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostsTable {

    static final String TABLE_POSTS = "TB_post"; 
    
    static final String COL_ID = "id";
    public static final int NUM_COL_ID = 0;    

    static final String COL_ID_POST = "id_post";
    public static final int NUM_COL_ID_POST = 1; 
    
    static final String COL_TITLE = "title";
    public static final int NUM_COL_TITLE = 2; 
    
    static final String COL_CONTENT = "content";
    public static final int NUM_COL_CONTENT = 3; 
    
    static final String COL_PERMALINK = "permalink";
    public static final int NUM_COL_PERMALINK = 5;
    
    static final String COL_DATE = "date";
    public static final int NUM_COL_DATE = 6;

    static final String COL_IMAGES = "images";
    public static final int NUM_COL_IMAGES = 7;

    static final String COL_IMAGES_WIDTH = "imagesWidth";
    public static final int NUM_COL_IMAGES_WIDTH = 8;
    
    static final String COL_IMAGES_HEIGHT = "imagesHeight";
    public static final int NUM_COL_IMAGES_HEIGHT = 9;
    
    static final String COL_STICKY = "sticky";
    public static final int NUM_COL_STICKY = 10;
     
    static final String COL_LAZY = "lazy";
    
    static final String COL_POST_TYPE = "post_type";  
    
    static final String COL_POST_DESCRIPTION = "post_description"; 

    static final String COL_CATEGORIES = "categories"; 

    static final String COL_VIDEOS = "videos"; 
    
    static final String COL_COMMENTS_COUNT = "comments_count"; 
    public static final int NUM_COL_COMMENTS_COUNT = 14;
     
    static final String COL_AUTHOR = "author"; 
     
    static final String COL_CUSTOM1 = "custom1"; 
    public static final int NUM_COL_CUSTOM1 = 16;
    
    static final String COL_EXCERPT = "excerpt"; 
    public static final int NUM_COL_EXCERPT = 17;

    /**
     * No column name is paired with this index.
     */
    public static final int NUM_COL_TYPE = 18;

    /**
     * Set only in open() from PostSettings; insertPost reads it when picking an image size.
     */
    private boolean showExtended=false;

    private SQLiteDatabase database;

    /**
     * Handed to Post constructors and to the PostsEndpointTable used for linking.
     */
    private final Context context;

    public PostsTable(Context context) {
        this.context = context;
    }

    public void open() {
        ZalverelDB.getInstance();
        database = ZalverelDB.openDatabase();
        showExtended = PostSettings.instance().getFormat()== ListFormat.EXTENDED;
    }

    public static void close() {
        ZalverelDB.getInstance();
        ZalverelDB.closeDatabase();
    }

    /**
     * synchronized makes the existence check and the insert atomic on this instance. A null
     * endpoint stores the post without linking it to a list. For a post that already exists, only
     * the endpoint link is added and the stored row is left as is.
     */
    public synchronized void insertPostWithCheck(Post post, String endpoint){
        if(checkIfInTable(post)) {
            if(endpoint != null)
                linkPostToEndpoint(endpoint, post.getId());
            return;
        }
        insertPost(post, endpoint);
    }

    /**
     * Builds PostListItem objects from the reduced column set of getFavoritePosts. Returns null
     * for zero rows and closes the cursor on both paths.
     */
    private static List<PostListItem> createPostListItem(Cursor c) {
        if(c.getCount() == 0) {
            c.close();
            return null;
        }
        c.moveToFirst();
        List<PostListItem> objects = new ArrayList<>();

        while(!c.isAfterLast()) {
            objects.add(new PostListItem(c));
            c.moveToNext();
        }
        c.close();
        return objects;
    }

    /**
     * Package-private so PostsEndpointTable can turn its joined query into posts. It follows the
     * same contract: null for zero rows, and the cursor is closed before returning.
     */
    static List<Post> cursorToObjects(Cursor c, Context context) {

        if(c.getCount() == 0) {
            c.close();
            return null;
        }
        c.moveToFirst();
        List<Post> objects = new ArrayList<Post>();

        while(!c.isAfterLast()) {
            objects.add(new Post(c, context));
            c.moveToNext();
        }
        c.close();
        return objects;
    }

    /**
     * The ids are inlined into an IN list, so [3, 7] becomes IN (3, 7) through removeBrackets.
     * GROUP BY id_post keeps one row per post if a post was stored twice. Dates are stored as
     * yyyy-MM-dd HH:mm:ss text, so ORDER BY date DESC sorts newest first by plain string
     * comparison, and posts stored with an empty date sort last. Returns null when nothing matches
     * or the query throws.
     */
    public List<PostListItem> getFavoritePosts(List<Integer> postIds){
        String sql = "SELECT " + PostsTable.COL_ID_POST + ", " + PostsTable.COL_TITLE + ", "
                + PostsTable.COL_COMMENTS_COUNT + ", "
                + PostsTable.COL_CUSTOM1 + ", " + PostsTable.COL_EXCERPT + ", "
                + PostsTable.COL_DATE + ", " + PostsTable.COL_IMAGES + ", "
                + PostsTable.COL_IMAGES_WIDTH + ", " + PostsTable.COL_IMAGES_HEIGHT + ", "
                + PostsTable.COL_STICKY
                + " FROM " + TABLE_POSTS +" WHERE "+ PostsTable.COL_ID_POST + " IN (" + removeBrackets(postIds.toString()) +")"
                + " GROUP BY " + PostsTable.COL_ID_POST
                + " ORDER BY " + PostsTable.COL_DATE + " DESC"  + ";";
        try(Cursor c = database.rawQuery(sql, null);){
            return createPostListItem(c);
        } catch (Exception ex){
            if (Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Looks a post up by its id_post value. Any exception is logged and yields null, and the
     * cursor is closed on both the success and the failure path.
     */
    public Post getPostsById(int id) {
        String sql = "SELECT * FROM "+ TABLE_POSTS+" WHERE "+ COL_ID_POST+" = ?;";
        String args[] = new String[1];
        args[0] = String.valueOf(id);
        Cursor c = null;
        try {
            c = database.rawQuery(sql, args);
            c.moveToFirst();
            Post post=new Post(c, context);
            c.close();
            return post;
        } catch (Exception ex){
            if (Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            ex.printStackTrace();
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Deletes every post row. Only IllegalStateException is caught, so other exceptions reach the
     * caller. Links in TB_Post_Category are left in place.
     */
    public void clearTable() {
        try {
            database.delete(TABLE_POSTS, null, null);
        } catch (IllegalStateException isex){
            if (Fabric.isInitialized()) {
                Crashlytics.logException(isex);
            }
            isex.printStackTrace();
        }
    }
    
    /**
     * Returns false both when no row has this id_post and when the query itself fails, so
     * insertPostWithCheck then tries a fresh insert.
     */
    private boolean checkIfInTable(Post post) {

        String sql = "SELECT * FROM "+TABLE_POSTS+" WHERE "+ COL_ID_POST+" = ?;";
        String args[] = new String[1];
        args[0] = String.valueOf(post.getId());
        Cursor c = null;
        try {
            c = database.rawQuery(sql, args);
        } catch (Exception ex){
            if (Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            ex.printStackTrace();
        }
        boolean contains;
        if(c != null) {
            contains = c.getCount() > 0;
            if(contains){
                c.close();
                return true;
            }
            try{
                c.close();
            } catch (Exception ex){
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(ex);
                }
                ex.printStackTrace();
            }
            return false;
        }
        return false;
    }
    
    /**
     * Builds the row from the post; videos and categories are always stored as empty strings.
     */
    private void insertPost(Post post, String endpoint) {
        
        ContentValues contentValues = new ContentValues();
        
        contentValues.put(COL_ID_POST, post.getId());
        contentValues.put(COL_TITLE, post.getTitle());
        contentValues.put(COL_CONTENT, post.getContent());
        contentValues.put(COL_PERMALINK, post.getURL());
        contentValues.put(COL_VIDEOS, "");
        contentValues.put(COL_CATEGORIES, "");
        contentValues.put(COL_COMMENTS_COUNT, post.getComments_count());
        contentValues.put(COL_CUSTOM1, post.getCustom1());
        contentValues.put(COL_EXCERPT, post.getExcerpt());
        contentValues.put(COL_STICKY, post.sticky);
        contentValues.put(COL_POST_TYPE, post.type);
        // Only the first image is stored. Its medium-large version is used, with the largest
        // thumbnail as a fallback; with no images, the three image columns are left out of the
        // insert.
        List<Image> images = post.getList_images();
        Image.ImageStructure currentImgEl;
        if(images != null && !images.isEmpty()){
            Image img = images.get(0);
            if(img != null) {
                if(showExtended) {
                    currentImgEl = img.getMediumLarge();
                } else {
                    currentImgEl = img.getMediumLarge();
                }
                if(currentImgEl == null) {
                    currentImgEl = img.getLargestThumb();
                }
                contentValues.put(COL_IMAGES, currentImgEl.url);
                contentValues.put(COL_IMAGES_HEIGHT, currentImgEl.height);
                contentValues.put(COL_IMAGES_WIDTH, currentImgEl.width);
            }
        }
        
        Date date = post.getDate();
        
        // This pattern makes the stored text sort in date order, which getFavoritePosts relies on;
        // a null date is stored as an empty string.
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        contentValues.put(COL_DATE, date != null ? fm.format(date) : "");

        // The link is written before the post row, so it is recorded even if the insert below
        // fails.
        if(endpoint != null) {
            linkPostToEndpoint(endpoint, post.getId());
        }

        try {
            database.insert(TABLE_POSTS, null, contentValues);
        } catch (Exception ex) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            ex.printStackTrace();
        }
    }

    /**
     * Opens a separate PostsEndpointTable for one link, then closes through the static ZalverelDB
     * close. insertItem there skips pairs already stored.
     */
    private void linkPostToEndpoint(String endpoint, int postId) {
        PostsEndpointTable pet = new PostsEndpointTable(context);
        pet.open();
        pet.insertItem(endpoint, postId);
        PostsEndpointTable.close();
    }
    /**
     * Deletes every row with this id_post; its links in TB_Post_Category are not removed here.
     */
    public void removePost(int postId) {
        try {
            database.delete(TABLE_POSTS, COL_ID_POST+" = "+postId, null);
        } catch (Exception ex) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            ex.printStackTrace();
        }
    }

    /**
     * Strips the first and last characters, turning a List.toString() result such as [3, 7] into
     * 3, 7; an empty list [] becomes an empty string.
     */
    private static String removeBrackets(String s){
        return s.substring(1, s.length() - 1);
    }
}
