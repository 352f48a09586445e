/*
 * Wraps the SQLite table classes so callers can store and read posts, page and URL caches,
 * favorites and post-open counts with one call. Each method opens a table through an instance and
 * closes it with the table class's static close. Cache writes and open counts run on fresh
 * background threads and only print failures, while reads and post writes run on the calling
 * thread. Page and link content is fetched over the network when online and cached, and read back
 * from the cache when offline.
 */
package com.zalverel.tools;

import android.content.Context;
import android.util.Log;

import com.zalverel.application.BaseApplication;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;
import com.zalverel.sqlite.CacheTable;
import com.zalverel.sqlite.FavoritesTable;
import com.zalverel.sqlite.PostOpenCountTable;
import com.zalverel.sqlite.PostsEndpointTable;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.sqlite.UrlCacheTable;
import com.zalverel.utils.SettingsUtils;

import java.util.List;
import java.util.Objects;

@SuppressWarnings("unused")
public class DatabaseFunctions {
    /**
     * Null or empty lists return before the table is opened; each post is written with the
     * endpoint it came from.
     */
    public static void storePostInDb(final List<Post> content, final String endpoint) {
        if (content == null || content.size() <= 0) {
            return;
        }

        PostsTable db = new PostsTable(BaseApplication.getContext());
        db.open();
        for (Post post : content) {
            db.insertPostWithCheck(post, endpoint);
        }
        PostsTable.close();
    }

    public static List<Post> getPostsFromDb(final String endpoint, final Integer count) {
        PostsEndpointTable db = new PostsEndpointTable(BaseApplication.getContext());
        db.open();
        List<Post> posts = db.getPostsForEndpoint(endpoint, count);
        PostsEndpointTable.close();
        return posts;
    }

    /**
     * Called by AuthorizeFunctions whenever sign-in or subscription status changes, so every
     * stored post is dropped.
     */
    public static void clearPostsFromDb(Context context) {
        PostsTable db = new PostsTable(context);
        db.open();
        db.clearTable();
        PostsTable.close();
    }

    /**
     * The caller does not wait for the write, and an exception only prints its stack trace,
     * leaving the cache unchanged.
     */
    private static void storeCacheInDb(final int pageId, final String content) {
       Thread thread = new Thread(){
            public void run(){
                CacheTable db = null;
                try {
                    db = new CacheTable();
                    db.open();
                    db.insertItemWithCheck(CacheTable.PageType, pageId, content);
                    CacheTable.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private static void storeUrlCacheInDb(final String url, final String content) {
        Thread thread = new Thread() {
            public void run() {
                UrlCacheTable db = null;
                try {
                    db = new UrlCacheTable();
                    db.open();
                    db.insertItemWithCheck(url, content);
                    UrlCacheTable.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private static void storePostOpenInDb(final int postId) {
        Thread thread = new Thread() {
            public void run() {
                PostOpenCountTable db = null;
                try {
                    db = new PostOpenCountTable();
                    db.open();
                    db.insertItem(postId);
                    PostOpenCountTable.close();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    public static Post getPostFromDb(final int postId) {
        final PostsTable postsTable = new PostsTable(BaseApplication.getContext());
        postsTable.open();
        final Post post = postsTable.getPostsById(postId);
        PostsTable.close();

        return post;
    }

    /**
     * When online, a null fetch result is returned as is and not cached. When offline, the result
     * is whatever the page cache holds for page.id.
     */
    public static String getPageContent(Page page, final String url) {
        String result;

        if(CommonFunctions.hasInternet()) {
            result = new ZalverelAPI().getUrlContent(url);
            if (result != null) {
                storeCacheInDb(page.id, result);
            }
        } else {
            CacheTable cacheTable = new CacheTable();
            cacheTable.open();
            result = cacheTable.getContent(CacheTable.PageType, page.id);
            CacheTable.close();
        }
        return result;
    }

    /**
     * URLs containing "piano" return "" without any fetch or cache lookup; a null url is caught by
     * the NullPointerException handler and also returns "".
     */
    public static String getCustomLinkContent(String url) {
        String result = "";
        try {
            if (url.contains("piano")) {
                return result;
            }
        } catch (NullPointerException ex) {
            Log.e("URL ERROR", Objects.requireNonNull(ex.getMessage()));
            return result;
        }

        if (url == null || url.contains("piano")) {
            return result;
        }

        if(CommonFunctions.hasInternet()) {
            result = new ZalverelAPI().getUrlContent(url);
            if (result != null) {
                storeUrlCacheInDb(url, result);
            }
        } else {
            UrlCacheTable cacheTable = new UrlCacheTable();
            cacheTable.open();
            result = cacheTable.getContent(url);
            UrlCacheTable.close();
        }
        return result;
    }

    /**
     * remove chooses between deleting and inserting the favorite id. In both cases the post itself
     * is saved to the posts table with a null endpoint, so getFavorites can later load it.
     */
    public static void addFavoritePost(Context context, final Post post, Boolean remove) {
        if(post == null) {
            return;
        }
        FavoritesTable favTable = new FavoritesTable();
        if(remove) {
            favTable.open();
            favTable.removeFav(post.getId());
            FavoritesTable.close();
        } else {
            favTable.open();
            favTable.insertFav(post.getId());
            FavoritesTable.close();
        }

        PostsTable postsTable = new PostsTable(context);
        postsTable.open();
        postsTable.insertPostWithCheck(post, null);
        PostsTable.close();
    }

    public static boolean isPostInFavorites(int postId) {
        FavoritesTable favTable = new FavoritesTable();
        favTable.open();
        Boolean result = favTable.checkIfFavoriteInTable(postId);
        FavoritesTable.close();

        return result;
    }

    /**
     * The favorites table stays open while the matching posts are read, and the result is null
     * when getAllFav returns null.
     */
    public static List<PostListItem> getFavorites(Context context) {
        FavoritesTable favTable = new FavoritesTable();
        favTable.open();
        List<Integer> favList = favTable.getAllFav();
        List<PostListItem> postList = null;
        if(favList != null) {
            PostsTable postsTable = new PostsTable(context);
            postsTable.open();
            postList = postsTable.getFavoritePosts(favList);
            PostsTable.close();
        }
        FavoritesTable.close();

        return postList;
    }

    /**
     * Runs the full favorites query and only checks that it returned at least one post.
     */
    public static boolean isFavoritesAvailable(Context context) {
        List<PostListItem> postList = getFavorites(context);
        return postList != null && postList.size() > 0;
    }

    /**
     * Appends each favorite id followed by a comma, e.g. ids 5 and 7 give the favorites URL plus
     * "5,7,"; with no favorites "-1" is appended.
     */
    public static String getFavoritesUrl(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(SettingsUtils.getFavoritesUrl());

        List<PostListItem> postList = getFavorites(context);
        if(postList != null && postList.size() > 0) {
            for(PostListItem item : postList) {
                sb.append(item.id).append(",");
            }
        } else {
            sb.append("-1");
        }
        return sb.toString();
    }

    /**
     * Recorded on a background thread, so getPostOpenCount may not include it right after the
     * call.
     */
    public static void addPostOpenCount(Post post) {
        storePostOpenInDb(post.id);
    }

    public static PostOpenCountTable.PostCount getPostOpenCount() {
        PostOpenCountTable postOpenCountTable = new PostOpenCountTable();
        postOpenCountTable.open();
        PostOpenCountTable.PostCount count = postOpenCountTable.getOpenCount();
        PostOpenCountTable.close();
        return count;
    }

}
