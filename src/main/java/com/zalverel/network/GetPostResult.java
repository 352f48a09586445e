/*
 * An immutable pair of a success flag and a post; only code in the network package can create one,
 * because the constructor is package-private.
 */
package com.zalverel.network;

import com.zalverel.object.Post;

/**
 * Success can be true while post is null: the request worked but the post was not returned.
 */
public class GetPostResult {
    GetPostResult(boolean success, Post post) {
        this.success = success;
        this.post = post;
    }

    public boolean isSuccess() {
        return success;
    }

    public Post getPost() {
        return post;
    }

    private final boolean success;
    private final Post post;
}
