/*
 * Collects stateless helpers shared across the app: a connectivity check, URL parsing and suffix
 * tests, two network fetches and a preference-backed counter. getJsonMessageFromUrl sends the
 * stored authorization header through an OkHttp client that shares the default java.net cookie
 * handler. getSettings downloads the remote config, stores it under the config preference key and
 * records when that happened. Network and parse failures are logged to Crashlytics when Fabric is
 * initialized and otherwise only printed, so callers see null or unchanged preferences instead of
 * exceptions.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.BaseApplication;
import com.zalverel.utils.SettingsUtils;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class CommonFunctions {
    public static boolean downloading = false;

    /**
     * Returns false when there is no active network; a connection still being set up counts as
     * available.
     */
    public static boolean hasInternet() {
        ConnectivityManager conMgr =  (ConnectivityManager) BaseApplication
                .getContext()
                .getSystemService (Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Walks back over the trailing digits and parses them, e.g. "post/123" gives 123. A URL that
     * does not end in a digit leaves an empty string, so parseInt throws NumberFormatException.
     */
    public static int getID(String url) {
        int i = url.length();
        while ( i > 0 &&
                Character.isDigit( url.charAt(i - 1) ) )
            i--;
        return Integer.parseInt( url.substring( i ) );
    }

    public static boolean hasImageSuffix(String s) {
        s = s.toLowerCase();
        // Matches the extension either at the end or before the first "?", so "a.JPG?w=10" passes
        // after lower-casing; only first occurrences of each substring are compared.
        return s.endsWith(".jpeg") ||
                s.endsWith(".png") ||
                s.endsWith(".jpg") ||
                s.endsWith(".gif") ||
                ( s.contains(".jpeg") && s.contains("?") && s.indexOf(".jpeg") < s.indexOf("?") ) ||
                ( s.contains(".png") && s.contains("?") && s.indexOf(".png") < s.indexOf("?") ) ||
                ( s.contains(".jpg") && s.contains("?") && s.indexOf(".jpg") < s.indexOf("?") ) ||
                ( s.contains(".gif") && s.contains("?") && s.indexOf(".gif") < s.indexOf("?") );
    }

    private static final String PDF_SUFFIX = ".pdf";

    public static boolean hasPdfSuffix(String s) {
        s = s.toLowerCase();
        return s.endsWith(PDF_SUFFIX);
    }

    /**
     * Returns the "message" field of the JSON response, or null when the call fails, the body is
     * not a JSON object or the field is absent. The HTTP status is not checked, so an error body
     * with a message is returned too.
     */
    public static String getJsonMessageFromUrl(String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new JavaNetCookieJar(CookieHandler.getDefault()))
                .build();

        Request request = new Request.Builder()
                .header(Constants.AUTH_HEADER, AuthorizeFunctions.getAuthorizationHeader())
                .url(url)
                .build();

        Response response = null;
        try {
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        }
        catch (IOException ex) {
            if(Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            ex.printStackTrace();
        }
        if (response == null) {
            return null;
        } else {
            try {
                final JSONObject obj = new JSONObject(response.body().string());
                if (obj.has("message")) {
                    return obj.getString("message");
                } else {
                    return null;
                }
            }
            catch (final Exception ex) {
                if(Fabric.isInitialized()) {
                    Crashlytics.logException(ex);
                }
                ex.printStackTrace();
                return null;
            }
        }
    }

    /**
     * The "message" extra is a fixed text; receivers learn only that the auth state changed.
     */
    public static void updatingLoadedPages() {
        Intent intent = new Intent(Constants.UPDATED_AUTH_STATE_INTENT);
        intent.putExtra("message", "Auth state updated!");
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * Increments the stored counter, which starts from 0 when unset.
     */
    public static void addPostsPerSession () {
        int val = AppPreferences.getValue(Constants.POSTS_PER_SESSION, 0);
        val++;
        AppPreferences.putValue(Constants.POSTS_PER_SESSION, val);
    }

    public static Integer getPostsPerSession() {
        return AppPreferences.getValue(Constants.POSTS_PER_SESSION, 0);
    }

    public static void resetPostsPerSession() {
        AppPreferences.putValue(Constants.POSTS_PER_SESSION, 0);
    }

    /**
     * On a non-200 status the error stream is read instead, so an error body that parses as JSON
     * is still saved as config. Whether or not a config was stored, the update time is stamped and
     * analytics are activated unless the privacy_analytics preference was set to false.
     */
    public static void getSettings() {
        JSONObject configJSON = null;
        try {
            URL configURL = new URL(SettingsUtils.getConfigUrl());
            HttpURLConnection configUrlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(configURL.openConnection());
            int statusCode = configUrlConnection.getResponseCode();
            InputStream in = null;
            if (statusCode == HttpURLConnection.HTTP_OK) {
                in = configUrlConnection.getInputStream();
            } else {
                in = configUrlConnection.getErrorStream();
            }

            String inputJSON = null;

            if (in != null) {
                inputJSON = readStream(in);
            }

            if (inputJSON != null) {
                configJSON = new JSONObject(inputJSON);
            }
        } catch (Exception ex) {
            if(Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            ex.printStackTrace();
        }
        try {
            if (configJSON != null) {
                AppPreferences.putValue(Constants.CONFIG, configJSON.toString());
            }
            Calendar calendar = Calendar.getInstance();
            AppPreferences.putValue("settings_update_time", calendar.getTimeInMillis());
            if (AppPreferences.getValue(Constants.PRIVACY_ANALYTICS, true)) {
                EventsTracker.activateAnalytics();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lines are joined without separators, so "a\nb" comes back as "ab"; a read error returns
     * whatever was read so far.
     */
    public static String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(is));
            for (String line = r.readLine(); line != null; line =r.readLine()){
                sb.append(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Builds a form-encoded string in HashMap iteration order, which is unspecified, e.g. {q="a
     * b"} gives "q=a+b"; an empty map gives "".
     */
    public static String getDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }
}
