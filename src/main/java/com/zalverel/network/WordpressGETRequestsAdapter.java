/*
 * Retrofit interface for one GET of posts with free query parameters, either parsed into
 * PostsResponseObject or left as the raw body.
 */
package com.zalverel.network;

import com.zalverel.object.PostsResponseObject;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Posts requests relative to the plugin URL.
 */
interface WordpressGETRequestsAdapter {

    @GET("posts")
    Call<PostsResponseObject> postsList(@QueryMap Map<String, String> httpParams);

    @GET("posts")
    Call<ResponseBody> postsListRaw(@QueryMap Map<String, String> httpParams);
}
