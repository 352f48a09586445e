/*
 * Runs a sign-in flow for an external identity service and then checks whether the signed-in user
 * holds any access grant, all through one lazily shared OkHttp client. initialize must run before
 * instance() returns anything but null. signIn clears web cookies, fetches and caches a deployment
 * host once, then opens WebActivity on the authorize page. verifyUser and requestRefreshToken each
 * parse a token response and chain into checkPremium, reporting success only when the access list
 * is non-empty. Network callbacks arrive on OkHttp threads, and every result handed to a caller's
 * callback is posted to the main thread first.
 */
package com.zalverel.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalverel.activity.WebActivity;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.type.NavigationType;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class covers the whole login process:
 * 1. Starts WebActivity for Piano authorization
 * 2. Verifies the user's token
 * 3. Checks if user is Premium or not
 * */
public class PianoClient {

    /**
     * Empty until the first successful host request; signIn writes it on the main thread, and once
     * set later sign-ins skip the request. Being static, it outlives any single client.
     */
    private static String deploymentHost = "";
    private static final String BASE_URL_API_PROD = "https://buy.tinypass.com/";
    private static final String BASE_URL_SANDBOX = "https://sandbox.tinypass.com/";
    private static final String BASE_URL_OAUTH_PROD = "https://dashboard.tinypass.com/";

    /**
     * Uri.Builder.encodedPath replaces the base URL's whole path, so each of these constants is
     * the full path on its host.
     */
    private static final String URL_DEPLOYMENT_HOST = "api/v3/anon/mobile/sdk/id/deployment/host";

    private static final String URL_AUTHORIZE = "id/api/v1/identity/vxauth/authorize";
    private static final String URL_VERIFY_TOKEN = "id/api/v1/identity/token/verify";
    private static final String URL_REFRESH_TOKEN = "id/api/v1/identity/token";
    private static final String URL_CHECK_PREMIUM = "api/v3/access/list";

    private static final String URL_SIGN_OUT = "id/api/v1/identity/logout";

    public static final String REDIRECT_URI_PROTOCOL = "piano://";
    private static final String REDIRECT_URI_HOST = "success";

    /**
     * Every caller-facing callback is posted through this main-looper handler so callers may touch
     * UI; OkHttp invokes its own callbacks on background threads.
     */
    private static final Handler HANDLER_MAIN_THREAD = new Handler(Looper.getMainLooper());

    /**
     * The single shared client, null until initialize runs.
     */
    @SuppressLint("StaticFieldLeak")
    private static PianoClient instance;

    /**
     * Synchronized together with instance(), so a caller never sees a half-set field. Only the
     * first call's context is kept and later calls are ignored; sandbox(false) selects the
     * production base URLs.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new Builder(context, "", "")
                    .requestCode(1) // The request code in startActivityForResult(requestCode)
                    .sandbox(false)
                    .build();
        }
    }

    /**
     * Returns null if initialize has not been called yet.
     */
    public static synchronized PianoClient instance() {
        return instance;
    }

    public static boolean isEnabled() {
        return "".length() > 4;
    }


    /**
     * If this is an Activity, the sign-in screen is started for a result delivered back to it;
     * otherwise it is started in a new task.
     */
    private final Context context;

    /**
     * Passed to startActivityForResult so the starting Activity can match the result in
     * onActivityResult.
     */
    private final int requestCode;
    private final String aid;
    private final String client_secret;
    private final String idEndpointUrl;
    private final String apiEndpointUrl;
    /**
     * Authorize path with its query already attached, built once in Builder.build and joined to
     * deploymentHost at each sign-in.
     */
    private final String authPath;

    private PianoClient(Context context, int requestCode, String aid, String client_secret,
                       String idEndpointUrl, String apiEndpointUrl, String authPath) {
        this.context = context;
        this.requestCode = requestCode;
        this.aid = aid;
        this.client_secret = client_secret;
        this.idEndpointUrl = idEndpointUrl;
        this.apiEndpointUrl = apiEndpointUrl;
        this.authPath = authPath;
    }

    /**
     * Clears all cookies before opening the web page, so it starts with no earlier session. Uses
     * the cached host if there is one; otherwise it fetches the host first and launches only if
     * that succeeds. A failure only shows a toast and nothing is reported to the caller.
     */
    public void signIn() {
        // Passing null means no completion callback is awaited; flush then writes the cookie
        // store's current state to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        if (!deploymentHost.isEmpty()) {
            startActivity();
        } else {
            requestDeploymentHost(new HostCallback() {
                @Override
                public void onSuccess(final String host) {
                    // Stores the host before launching, so the next signIn skips the request;
                    // requestDeploymentHost calls back on a background thread, hence the post.
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            deploymentHost = host;
                            startActivity();
                        }
                    });
                }

                @Override
                public void onFailure(OAuthException ex) {
                    // The exception's detail is dropped; the user only sees the toast.
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Couldn't connect to server.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * The callback runs on the main thread, whatever the outcome.
     */
    public void signOut(String access_token, @NonNull OAuthCallback callback) {
        requestSignOut(access_token, callback);
    }

    private void startActivity() {
        // authPath already holds a query, and encodedPath keeps its text as is, so the resulting
        // string carries both the path and the query on the deployment host.
        Uri authUri = Uri.parse(deploymentHost).buildUpon().encodedPath(authPath).build();
        // Built against the application context; the type and URL extras tell WebActivity what to
        // open.
        final Intent intent = new Intent(BaseApplication.getContext(), WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_TYPE, NavigationType.OAUTHLINK.toString());
        intent.putExtra(WebActivity.EXTRA_URL, authUri.toString());
        // With an Activity, the result returns to its onActivityResult under requestCode.
        if (context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, requestCode);
        } else {
            // Needed for the non-Activity branch, where the context may be the application; in a
            // new task a result could not come back.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /*
    * Sign-out user from your id and revoke access token
    * */
    private void requestSignOut(String access_token, @NonNull final OAuthCallback callback) {
        // Sign-out is a GET on the id endpoint, with the client id and token sent as query
        // parameters.
        Uri.Builder builder = Uri.parse(idEndpointUrl).buildUpon()
                .encodedPath(URL_SIGN_OUT)
                .appendQueryParameter("client_id", aid)
                .appendQueryParameter("token", access_token);

        Request request = new Request.Builder()
                .url(builder.build().toString())
                .get()
                .build();

        // FirebasePerfOkHttpClient.enqueue lets Firebase Performance record the call, then
        // enqueues it asynchronously like Call.enqueue.
        FirebasePerfOkHttpClient.enqueue(OkHttpClientHolder.OK_HTTP_CLIENT.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                HANDLER_MAIN_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new OAuthException("Sign out failed", e));
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Any 2xx status counts as signed out, and the body is never read.
                if (response.isSuccessful()) {
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } else {
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new OAuthException("Sign out failed"));
                        }
                    });
                }
            }
        });
    }

    /**
     * POSTs the refresh token with the client credentials, parses the new tokens, then checks
     * access with the new access token. The caller's onSuccess runs only if that access list is
     * non-empty. Network or status failures report "Refresh failed"; parse, empty or access
     * failures report "Verify failed".
     */
    void requestRefreshToken(@NonNull String refresh_token, @NonNull final RefreshTokenCallback callback) {
        Uri.Builder builder = Uri.parse(idEndpointUrl).buildUpon().encodedPath(URL_REFRESH_TOKEN);

        // FormBody encodes these pairs as application/x-www-form-urlencoded; the explicit header
        // below states the same type.
        FormBody body = new FormBody.Builder()
                .add("client_id", aid)
                .add("client_secret", client_secret)
                .add("grant_type", "refresh_token")
                .add("redirect_uri", "example.com")
                .add("refresh_token", refresh_token).build();

        Request request = new Request.Builder()
                .url(builder.build().toString())
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .post(body)
                .build();

        FirebasePerfOkHttpClient.enqueue(OkHttpClientHolder.OK_HTTP_CLIENT.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                HANDLER_MAIN_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new OAuthException("Refresh failed", e));
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) {
                // OkHttp may return a null body, so it is checked together with the status.
                final ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    try {
                        // body.string() reads the whole body once, and its IOException is caught
                        // below. Gson fills Verify fields whose names match the JSON keys exactly;
                        // absent keys leave them null, including expires_in.
                        final Verify verify = new Gson().fromJson(body.string(), Verify.class);
                        // An empty body parses to null.
                        if (verify == null) {
                            throw new JsonParseException("Empty refresh response");
                        }
                        // checkPremium already calls back on the main thread; posting again just
                        // runs the caller's callback in a later message.
                        checkPremium(verify.access_token, new PremiumCallback() {
                            @Override
                            public void onSuccess(boolean hasAccess) {
                                // With no access, the fresh tokens are discarded and the refresh
                                // is reported as failed.
                                if (hasAccess) {
                                    HANDLER_MAIN_THREAD.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess(verify.access_token, verify.refresh_token, verify.expires_in);
                                        }
                                    });
                                } else {
                                    HANDLER_MAIN_THREAD.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onFailure(new OAuthException("Verify failed"));
                                        }
                                    });
                                }
                            }

                            // The cause from checkPremium is not passed on to the caller.
                            @Override
                            public void onFailure(OAuthException ex) {
                                HANDLER_MAIN_THREAD.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(new OAuthException("Verify failed"));
                                    }
                                });
                            }
                        });
                    } catch (IOException | JsonParseException e) {
                        HANDLER_MAIN_THREAD.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(new OAuthException("Verify failed"));
                            }
                        });
                    }
                } else {
                    // Reached on a non-2xx status or a missing body.
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new OAuthException("Refresh failed"));
                        }
                    });
                }
            }
        });
    }

    /**
     * Verifies the code with a GET, then passes that same code, not a parsed token, to
     * checkPremium as user_token. On success the caller gets only the refresh token and expiry.
     * Every failure reports "Verify failed", and only a network failure carries its cause.
     */
    void verifyUser(@NonNull final String code, @NonNull final VerifyCallback callback) {
        Uri.Builder builder = Uri.parse(idEndpointUrl).buildUpon()
                .encodedPath(URL_VERIFY_TOKEN)
                .appendQueryParameter("client_id", aid)
                .appendQueryParameter("token", code);

        Request request = new Request.Builder()
                .url(builder.build().toString())
                .get()
                .build();

        FirebasePerfOkHttpClient.enqueue(OkHttpClientHolder.OK_HTTP_CLIENT.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                HANDLER_MAIN_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new OAuthException("Verify failed", e));
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    // For example, null({"a":1}) loses "null(" to become {"a":1}), and then "})"
                    // becomes "}", giving {"a":1}.
                    try {
                        // Strips a JSONP "null(...)" wrapper if present
                        final Verify verify = new Gson().fromJson(body.string().replace("null(", "").replace("})", "}"), Verify.class);
                        // An empty body parses to null.
                        if (verify == null) {
                            throw new JsonParseException("Empty verify response");
                        }
                        // The access check runs with the original code, not with
                        // verify.access_token.
                        checkPremium(code, new PremiumCallback() {
                            @Override
                            public void onSuccess(boolean hasAccess) {
                                if (hasAccess) {
                                    HANDLER_MAIN_THREAD.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSuccess(verify.refresh_token, verify.expires_in);
                                        }
                                    });
                                } else {
                                    HANDLER_MAIN_THREAD.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onFailure(new OAuthException("Verify failed"));
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(OAuthException ex) {
                                HANDLER_MAIN_THREAD.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onFailure(new OAuthException("Verify failed"));
                                    }
                                });
                            }
                        });
                    } catch (IOException | JsonParseException e) {
                        // Read or parse errors and an empty body all end here.
                        HANDLER_MAIN_THREAD.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(new OAuthException("Verify failed"));
                            }
                        });
                    }
                } else {
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new OAuthException("Verify failed"));
                        }
                    });
                }
            }
        });
    }

    /*
     * Checks if user is Premium or not
     * */
    private void checkPremium(@NonNull String verifyToken, @NonNull final PremiumCallback callback) {
        // Queries the access list on the id endpoint base, passing the app id and the user's
        // token.
        Uri.Builder builder = Uri.parse(idEndpointUrl).buildUpon()
                .encodedPath(URL_CHECK_PREMIUM)
                .appendQueryParameter("aid", aid)
                .appendQueryParameter("user_token", verifyToken);

        Request request = new Request.Builder()
                .url(builder.build().toString())
                .get()
                .build();

        FirebasePerfOkHttpClient.enqueue(OkHttpClientHolder.OK_HTTP_CLIENT.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                HANDLER_MAIN_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new OAuthException("Premium failed", e));
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (response.isSuccessful()) {
                    try {
                        // A null body throws NullPointerException here, which the broad catch
                        // below turns into "Premium failed" together with IO and JSON errors.
                        String answer = response.body().string();
                        JSONObject json = new JSONObject(answer);
                        // getJSONArray throws if "data" is absent or not an array. For example,
                        // {"data":[]} gives 0 and false, and {"data":[{}]} gives 1 and true.
                        final int accessesCount = json.getJSONArray("data").length();

                        HANDLER_MAIN_THREAD.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(accessesCount > 0);
                            }
                        });
                    } catch (Exception ex) {
                        HANDLER_MAIN_THREAD.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(new OAuthException("Premium failed"));
                            }
                        });
                    }
                } else {
                    HANDLER_MAIN_THREAD.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(new OAuthException("Premium failed"));
                        }
                    });
                }
            }
        });
    }

    /*
    * Requests the base URL that serves the Piano authorize page,
    * falling back to https://dashboard.tinypass.com/ when none is returned
    * */

    private void requestDeploymentHost(final HostCallback callback) {
        // POSTs the app id as a form field to the API endpoint to learn which host serves the
        // authorize page.
        Uri.Builder builder = Uri.parse(apiEndpointUrl)
                .buildUpon().encodedPath(URL_DEPLOYMENT_HOST);

        FormBody body = new FormBody.Builder()
                .add("aid", aid)
                .build();


        Request request = new Request.Builder()
                .url(builder.build().toString())
                .post(body)
                .build();

        // Unlike the other requests, both callbacks here run on OkHttp's thread; signIn posts to
        // the main thread itself.
        FirebasePerfOkHttpClient.enqueue(OkHttpClientHolder.OK_HTTP_CLIENT.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException ioException) {
                callback.onFailure(new OAuthException("Deployment host request failed", ioException));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // The status code is not checked: the outcome depends only on whether the body
                // parses and holds a "data" value.
                try {
                    String answer = response.body().string();
                    JSONObject json = new JSONObject(answer);
                    String host = json.getString("data");

                    if (host.isEmpty()) { // Fallback to production
                        host = BASE_URL_OAUTH_PROD;
                    }

                    callback.onSuccess(host);
                } catch (IOException | JSONException ex) {
                    callback.onFailure(new OAuthException("Cannot parse deployment host data", ex));
                }
            }
        });
    }

    /*
     * Callback that gives you user's token (access_token, refresh_token, etc.)
     * */
    public interface RefreshTokenCallback {
        /**
         * Delivered on the main thread by requestRefreshToken; expires_in may be null if the
         * response lacked it.
         */
        void onSuccess(String access_token, String refresh_token, Integer expires_in);

        void onFailure(OAuthException ex);
    }

    /**
     * Delivered on the main thread by verifyUser; onSuccess runs only after the access check
     * returns true.
     */
    public interface VerifyCallback {
        void onSuccess(String refresh_token, Integer expires_in);

        void onFailure(OAuthException ex);
    }

    /*
     * Callback that tells whether user is premium or not
     * */
    public interface PremiumCallback {
        /**
         * isPremium is true when the access list's "data" array has at least one entry.
         */
        void onSuccess(boolean isPremium);

        void onFailure(OAuthException ex);
    }

    /**
     * Used by signOut; onSuccess means the server answered with a 2xx status.
     */
    public interface OAuthCallback {
        void onSuccess();

        void onFailure(OAuthException ex);
    }

    /*
     * Callback that gives you host address
     * */
    private interface HostCallback {
        /**
         * Called on OkHttp's background thread, not on the main thread.
         */
        void onSuccess(String host);

        void onFailure(OAuthException ex);
    }

    /*
     * JSON object we receive from /identity/token
     * */
    public static class Verify {
        /**
         * Field names must match the JSON keys, since Gson maps them by name; a field stays null
         * when its key is missing.
         */
        String access_token;
        String token_type;
        String refresh_token;
        Integer expires_in;
        String email_confirmation_required;

        private Verify(String access_token, String token_type, String refresh_token, Integer expires_in,
                       String email_confirmation_required) {
            this.access_token = access_token;
            this.token_type = token_type;
            this.refresh_token = refresh_token;
            this.expires_in = expires_in;
            this.email_confirmation_required = email_confirmation_required;
        }
    }

    /**
     * Holder idiom: the JVM initializes this nested class only on first access, so the client is
     * created lazily, once, and shared by every request.
     */
    private static class OkHttpClientHolder {
        /**
         * Read and write timeouts are 10 seconds each; the connect timeout keeps OkHttp's default.
         */
        private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient.Builder()
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * requestCode and sandbox default to 0 and false when their setters are not called.
     */
    public static class Builder {
        private final Context context;

        private int requestCode;
        private boolean sandbox;

        private final String aid;
        private final String client_secret;

        public Builder(Context context, String aid, String client_secret) {
            this.context = context;
            this.client_secret = client_secret;
            this.aid = aid;
        }

        Builder requestCode(int code) {
            requestCode = code;
            return this;
        }

        Builder sandbox(boolean sandbox) {
            this.sandbox = sandbox;
            return this;
        }

        public PianoClient build() {
            String idEndpointUrl;
            String apiEndpointUrl;
            // Sandbox uses one base for both endpoints, while production uses separate id and API
            // hosts.
            if (sandbox) {
                idEndpointUrl = BASE_URL_SANDBOX;
                apiEndpointUrl = BASE_URL_SANDBOX;
            } else {
                idEndpointUrl = BASE_URL_OAUTH_PROD;
                apiEndpointUrl = BASE_URL_API_PROD;
            }

            String authPath = new Uri.Builder().encodedPath(URL_AUTHORIZE)
                    .appendQueryParameter("client_id", aid)
                    .appendQueryParameter("response_type", "token")
                    .appendQueryParameter("redirect_uri", REDIRECT_URI_PROTOCOL + "." + aid.toLowerCase() + "://" + REDIRECT_URI_HOST)
                    .appendQueryParameter("force_redirect", "1")
                    .build().toString();

            return new PianoClient(context, requestCode, aid, client_secret, idEndpointUrl, apiEndpointUrl, authPath);
        }
    }
}
