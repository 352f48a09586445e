/*
 * Holds a success flag and post list from a posts request, both set once; the list may be null
 * even when the flag is true.
 */
package com.zalverel.network;

import com.zalverel.object.Post;

import java.util.List;

public class GetPostsResult {
    GetPostsResult(boolean success, List<Post> postList) {
        this.success = success;
        posts = postList;
    }

    boolean isSuccess() {
        return success;
    }

    public List<Post> getPosts() {
        return posts;
    }

    private final boolean success;
    private final List<Post> posts;
}
