/*
 * Fetches posts and raw content from a server's plugin endpoints through Retrofit and OkHttp,
 * running every call synchronously on the calling thread. Each request method builds a query map,
 * rebuilds the shared retrofit field against a base URL, executes the call and turns the body into
 * posts, strings or result wrappers. Every request passes one interceptor that replaces its
 * headers with those from getHeaders. Post JSON is read by one Gson instance whose numeric
 * adapters map empty strings to zero. Failures are logged to Crashlytics when Fabric is
 * initialized, then come back as null, false results, a null post list or an IOException.
 */
package com.zalverel.network;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.DateDeserializer;
import com.zalverel.object.Image;
import com.zalverel.object.ImageDeserializer;
import com.zalverel.object.Post;
import com.zalverel.object.PostsResponseObject;
import com.zalverel.sqlite.PostOpenCountTable;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.utils.SettingsUtils;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ZalverelAPI {

    /**
     * One client shared by every Retrofit instance, so its cookie jar, timeouts and header
     * interceptor apply to all requests.
     */
    private final OkHttpClient httpClient;
    /**
     * Used both as the Retrofit converter and directly on error bodies in getPostsResult, so both
     * paths parse posts the same way.
     */
    private final Gson postsGsonDeserializer;
	private static final String USER_AGENT = "User-Agent";
	/**
	 * Replaced by initializeRetrofit before each request, so it always points at the base URL of
	 * the most recent call.
	 */
	private Retrofit retrofit;

    public static class JSON_FIELDS {
        public static String CHILDREN = "children";
        static String POSTS = "posts";
    }

    public static class HTTP_PARAMS {
        static String PLATFORM = "platform";
        static String CATEGORY = "category";
        static String OFFSET = "offset";
        static String SEARCH = "search";
        static String POST_ID = "post_id";
    }

    /**
     * Reads a number token or string as text, so "3.5" gives 3.5, "" gives 0.0 and "abc" gives a
     * JsonSyntaxException whose cause is the NumberFormatException.
     */
    public class DoubleTypeAdapter extends TypeAdapter<Double> {

        @Override
        public void write(JsonWriter out, Double value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }

            out.value(value);
        }

        @Override
        public Double read(JsonReader in) throws IOException {
            // JSON null must be consumed with nextNull before returning, or the reader would stay
            // on that token.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                String result = in.nextString();
                if ("".equals(result)){
                    return 0.0;
                }
                return Double.parseDouble(result);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    /**
     * Registered only for Integer, so "12" gives 12, "" gives 0, and "1.5" fails Integer.parseInt
     * and becomes a JsonSyntaxException that getPostsResult turns into a successful result with no
     * posts.
     */
    public class IntegerTypeAdapter extends TypeAdapter<Number> {

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                String result = in.nextString();
                if ("".equals(result)){
                    return 0;
                }
                return Integer.parseInt(result);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    public ZalverelAPI() {
        // Bridges OkHttp to the process-wide java.net cookie handler, so cookies set by responses
        // are sent back on later requests.
        final JavaNetCookieJar cookieJar = new JavaNetCookieJar(CookieHandler.getDefault());

        httpClient = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .cookieJar(cookieJar)
                .addInterceptor(new Interceptor() {
                    @Override
                    @NonNull
                    public Response intercept(@NonNull Chain chain) throws IOException {
                        Request newReq = chain.request();
                        // headers() replaces the request's whole header set, so any header the
                        // original request carried is dropped in favour of getHeaders.
                        newReq = newReq.newBuilder()
                                .headers(getHeaders())
                                .build();
                        return chain.proceed(newReq);

                    }
                })
                .build();

        postsGsonDeserializer = new GsonBuilder()
                .registerTypeHierarchyAdapter(Date.class, new DateDeserializer())
                .registerTypeHierarchyAdapter(Image.ImageStructure.class, new ImageDeserializer())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .create();
    }

    /**
     * Runs for every request, reading subscription state, authorization and a database query of
     * post-open counts each time.
     */
    private Headers getHeaders() {

        Headers.Builder headersBuilder = new Headers.Builder();

        headersBuilder.add(USER_AGENT, "Zalverel").add("x-ml-platform", "Android");
        // The subscription id header is sent only for subscribers, while the boolean subscribed
        // header is always sent.
        if (AuthorizeFunctions.isSubscribed()) {
            headersBuilder.add("x-ml-subscription-id", AuthorizeFunctions.getPurchaseId());
        }
        headersBuilder.add("x-ml-is-user-subscribed", String.valueOf(AuthorizeFunctions.isSubscribed()));
        if (AuthorizeFunctions.isAuthorized()) {
            headersBuilder.add("x-ml-validation", AuthorizeFunctions.getAuthorizationHeader());
        }
        // Day, week and month counts of opened posts go out as three separate headers.
        PostOpenCountTable.PostCount posts = DatabaseFunctions.getPostOpenCount();
        headersBuilder.add("x-ml-posts-read-last-1-day", String.valueOf(posts.getDay()))
                .add("x-ml-posts-read-last-7-days", String.valueOf(posts.getWeek()))
                .add("x-ml-posts-read-last-30-days", String.valueOf(posts.getMonth()));

        return headersBuilder.build();

    }

    /**
     * A string without "http" anywhere is taken as scheme-less and gains the root URL's scheme
     * plus "://" in front; the connection is opened only to read its Content-Type, and any failure
     * gives null.
     */
    public static String getContentType(String urlString) {
        try {
            if (!urlString.contains("http")) {
                String urlRoot = SettingsUtils.getRootUrl();
                URL url_root = new URL(urlRoot);
                urlString = url_root.getProtocol() + "://" + urlString;
            }
            URL url = new URL(urlString);
            URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            return connection.getContentType();
        } catch (Exception e) {
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * A null parameter map becomes an empty one; getQueryParamsMap must run before retrofit.create
	 * because it also rebuilds retrofit with the URL's path as base.
	 */
	private String getRawDataFromWordPress(String urlStr, Map <String,String> httpParamsArg) throws IOException {
        Map<String,String> httpParams = httpParamsArg;
		if (httpParamsArg == null){
			httpParams = new HashMap<>();
		}
        Map<String,String> httpQueryParams = getQueryParamsMap(urlStr);

        WordpressPostReqAdapter request = retrofit.create(WordpressPostReqAdapter.class);
        Call <ResponseBody> call = request.getRawResponse(httpParams, httpQueryParams);
        return getResponseString(call);
    }

    private static String getResponseString(Call<ResponseBody> call) throws IOException {
        retrofit2.Response<ResponseBody> response = call.execute();
        ResponseBody body = response.body();
        // Retrofit leaves body() null for unsuccessful responses, so those yield an empty string
        // rather than an exception.
        return body != null ? body.string() : "";
    }

    /**
     * Splits on "&" then "="; "a=1&b=2" gives {a=1, b=2}, a repeated key keeps its last value,
     * "a=x=y" keeps only "x", and "a" or "a=" has no second element and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static HashMap<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        HashMap<String, String> map = new HashMap<>();
        for (String param : params) {
            map.put(param.split("=")[0], param.split("=")[1]);
        }
        return map;
    }

    private Map<String, String> getQueryParamsMap (String url) {
        Map<String, String> httpQueryParams = new HashMap<> ();
        if (url.contains("?")) {
			// The query is taken after the last "?", while the base URL below is cut at the first
			// one.
			String queryParamsStr = url.substring(url.lastIndexOf("?") + 1);
            try {
                httpQueryParams = getQueryMap(queryParamsStr);
			} catch (ArrayIndexOutOfBoundsException e) {
				// A parameter without "=" ends parsing here: the query is dropped, and the request
				// still goes to the URL's own path below.
			}
            url = url.substring(0, url.indexOf("?"));
		}
        // Retrofit requires a base URL ending in "/", which is appended here.
        initializeRetrofit(url + "/");
        return httpQueryParams;
    }

    /**
     * Filled by getPostFromUrlRetrofit: the parsed posts, the whole response JSON and an id, type
     * and title describing what the URL resolved to.
     */
    public static class permalinkResponse {
		public List<Post> posts;
		public JSONObject result;
		public String type;
		public String title;
		public int ID;
	}

	public permalinkResponse getPostFromUrlRetrofit(String url, boolean permalink, int postsToGet) {
		permalinkResponse response = new permalinkResponse ();
		List<Post> postsList = new ArrayList<>();
		PermalinkResult permalinkResult = getPostsForPermalinkRetrofit(url, permalink, postsToGet);
		if (permalinkResult.isSuccess()) {
			String link = permalinkResult.getLink();

			try {

				// The success payload is the raw response body, parsed here as JSON with a "posts"
				// array.
				JSONObject responseJson = new JSONObject(link);
				JSONArray postsArray = responseJson.getJSONArray(JSON_FIELDS.POSTS);

				for (int i = 0; i < postsArray.length(); i++) {
					JSONObject postObj = postsArray.getJSONObject(i);
					Post post = new Post(postObj);
					postsList.add(post);
					// Recomputed per post, so the last pass wins: with one post these come from
					// that post, but with two or more they take the first post's first category id
					// and name and type "category".
					response.ID = postsList.size() > 1 ? postsList.get(0).list_categories.get(0).category_id : post.id;
					response.type = postsList.size() > 1 ? "category" : post.type;
					response.title = postsList.size() > 1 ? postsList.get(0).list_categories.get(0).name : post.title;
				}
				response.result = responseJson;
				response.posts = postsList;
				// Parsed posts are stored locally before returning; with no posts the response
				// keeps an empty list, ID 0 and null type and title.
				if (response.posts.size() > 0 ) {
					PostsTable postsTable = new PostsTable(BaseApplication.getContext());
					postsTable.open();
					for (int i = 0; i < response.posts.size(); i++) {
						postsTable.insertPostWithCheck(response.posts.get(i), null);
					}
					PostsTable.close();
				}
				return response;

			} catch (JSONException e) {
				if (Fabric.isInitialized()) {
					Crashlytics.logException(e);
				}
				e.printStackTrace();
			}

		} else {
			if (Fabric.isInitialized()) {
				Crashlytics.logException(new Exception ("Post from url could not be retrieved + " + url));
			}
		}
		// Reached on a failed request or malformed JSON; callers must handle null.
		return null;
	}

	/**
	 * A null offset leaves the parameter out; the returned list can be null when getPostsResult
	 * hits a number format error.
	 */
	public List<Post> getAllPosts(Integer offset) throws IOException {
		Map<String, String> httpParams = getDefaultParamsHashMap();
		if (offset != null) {
			httpParams.put(HTTP_PARAMS.OFFSET, offset.toString());
		}
		GetPostsResult result = getPostsResult(httpParams);
		return result.getPosts();
	}

	@NonNull
	private static Map<String, String> getDefaultParamsHashMap() {
		// LinkedHashMap keeps insertion order, so query parameters go out in this order; each call
		// returns a fresh map callers may add to.
		Map<String,String> httpParams = new LinkedHashMap<>();
		httpParams.put(HTTP_PARAMS.PLATFORM, "android");
		httpParams.put("allow_lazy", "true");
		httpParams.put("zalverel", "true");
		httpParams.put("image_format", "2");
		httpParams.put("app_version","2.0");
		return httpParams;
	}

	public List<Post> getPostsBySearch(String search, Integer offset) throws IOException {
		Map<String, String> httpParams = getDefaultParamsHashMap();
		if (offset != null) {
			httpParams.put(HTTP_PARAMS.OFFSET, offset.toString());
		}
		httpParams.put(HTTP_PARAMS.SEARCH, search);
		GetPostsResult result = getPostsResult(httpParams);
		return result.getPosts();

	}

	private GetPostsResult getPostsResult(Map<String, String> httpParams) throws IOException {
		try {
			initializeRetrofit(SettingsUtils.getPluginsUrl() + "/");
			WordpressGETRequestsAdapter service = retrofit.create(WordpressGETRequestsAdapter.class);
			retrofit2.Response<PostsResponseObject> execute = service.postsList(httpParams).execute();
			// For a non-2xx response body() is null, so the error body is parsed with the same
			// Gson and still counts as success when it holds posts.
			if (execute != null) {
                PostsResponseObject body = execute.body();
                if (body != null) {
                    return new GetPostsResult(true, body.postList);
                } else {
                    ResponseBody errorBody = execute.errorBody();
                    if (errorBody != null) {
                        String errorBodyStr = errorBody.string();
                        PostsResponseObject postsResponseObject = postsGsonDeserializer.fromJson(errorBodyStr, PostsResponseObject.class);
                        return new GetPostsResult(true, postsResponseObject.postList);
                    }
                }
			}

			// Reached when no response or neither body is present.
			return new GetPostsResult(false, null);
		} catch (Exception e) {
            // Only an exact JsonSyntaxException caused by NumberFormatException, as thrown by the
            // numeric adapters, yields success with a null list; every other exception is logged
            // and rethrown as a new IOException without its cause.
            if (e.getClass() == JsonSyntaxException.class && e.getCause() instanceof NumberFormatException) {
                return new GetPostsResult(true, null);
            }
			if (Fabric.isInitialized()) {
				Crashlytics.logException(e);
			}
			e.printStackTrace();
			throw new IOException();
		}
	}

	private PermalinkResult getPostsForPermalinkRetrofit(String permalinkOrUrl, boolean permalink, int postsToGet) {
		Map<String, String> httpParams = new HashMap<>();
		httpParams.put(HTTP_PARAMS.PLATFORM, "android");
		// A permalink is sent as its own parameter; otherwise the URL's query parameters are
		// copied below instead.
		if (permalink) {
			httpParams.put("permalink", permalinkOrUrl);
		}
		httpParams.put("allow_lazy", "false");
		if (postsToGet > 0) {
			// A positive postsToGet is sent as the offset, so 0 or less requests from the start.
			httpParams.put("offset", String.valueOf(postsToGet));
		}
		if (!permalink) {
			Uri uri = Uri.parse(permalinkOrUrl);
			// Added after the fixed parameters, so a URL key such as "platform" or "offset"
			// overrides the value set above.
			for (String key: uri.getQueryParameterNames()) {
				httpParams.put(key, uri.getQueryParameter(key));
			}
		}
		try {
			initializeRetrofit(SettingsUtils.getPluginsUrl() + "/");
			WordpressGETRequestsAdapter service = retrofit.create(WordpressGETRequestsAdapter.class);
			retrofit2.Response<ResponseBody> execute = service.postsListRaw(httpParams).execute();
			if (execute.isSuccessful()) {
				// Returns the body unparsed; getPostFromUrlRetrofit does the JSON parsing.
				String response = execute.body().string();
				return new PermalinkResult(true, response);
			} else {
				return new PermalinkResult(false, null);
			}
		} catch (Exception e) {
			if (Fabric.isInitialized()) {
				Crashlytics.logException(e);
			}
			e.printStackTrace();
			return new PermalinkResult(false, null);
		}
	}

	public GetPostResult getPostResult(int postId) {
		Map<String, String> httpParams = getDefaultParamsHashMap();
		httpParams.put(HTTP_PARAMS.POST_ID, Integer.toString(postId));
		GetPostsResult result = null;
		try {
			result = getPostsResult(httpParams);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A result of null means the request threw, which is reported as failure, while a
		// completed request with no matching id is success with a null post.
		if (result != null && result.isSuccess()) {
			List<Post> posts = result.getPosts();
			if (posts != null) {
				for (Post post : posts) {
					if (post.id == postId) {
						return new GetPostResult(true, post);
					}
				}
			}
			return new GetPostResult(true, null);
		} else {
			return new GetPostResult(false, null);
		}
	}

	public String getPostContent(Post post) {
		// The query is split back out by getQueryParamsMap, so the request goes to the
		// full-article path with post_id, fullcontent and zalverel parameters.
		return getUrlContent(SettingsUtils.getFullArticleUrl()+"?post_id=" + post.id + "&fullcontent=true&zalverel=true");
    }

	/**
	 * Returns null only on IOException; a response without a body gives an empty string.
	 */
	public String getUrlContent(String urlEndpoint) {
		try {
			return getRawDataFromWordPress(urlEndpoint, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getPluginVersion(String url) {
		// Fetches "<url>/version" and returns its "version" field, or null when the fetch fails or
		// the JSON lacks it.
		String urlAndParams = url + "/version";
		String result = getUrlContent(urlAndParams);
		if (result != null) {
            try {
                JSONObject jsonPluginVersion;
                jsonPluginVersion = new JSONObject(result);
                return jsonPluginVersion.getString("version");
            } catch (JSONException e) {
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }
                e.printStackTrace();
            }
        }
		return null;
	}

	private void initializeRetrofit(String url) {
		// Every request method calls this right before retrofit.create, since the previous
		// instance may point at another base URL.
		retrofit = new Retrofit.Builder()
				.baseUrl(url)
				.client(httpClient)
				.addConverterFactory(GsonConverterFactory.create(postsGsonDeserializer))
				.build();
	}
}
