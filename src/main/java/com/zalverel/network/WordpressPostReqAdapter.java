/*
 * Retrofit interface for a GET of the base URL itself: the relative path "." resolves against
 * Retrofit's base URL, and both query maps are appended to it.
 */
package com.zalverel.network;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Fetches the base URL itself. The URL's own query values arrive already encoded, so they are sent
 * as they are.
 */
interface WordpressPostReqAdapter {

    /**
     * Retrofit encodes the first map; the second is sent as it is.
     */
    @GET(".")
    Call<ResponseBody> getRawResponse(@QueryMap Map<String, String> httpParams,
                                      @QueryMap(encoded = true) Map<String, String> httpQueryParams);
}
