/*
 * Gson model of a posts reply, holding only its list of posts.
 */
package com.zalverel.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Envelope of every posts reply. postList stays null when "posts" is missing.
 */
public class PostsResponseObject {

    @SerializedName("posts")
    public List<Post> postList;
}
