/*
 * Posts a username and password as a form to the URL given to execute, and turns the reply into
 * either a token or an error message on the main thread. The constructor builds the body.
 * doInBackground sends it and parses the JSON reply into ServerResponse whatever the status,
 * taking the token from a response header only on HTTP 200. onPostExecute then picks between the
 * two callback methods.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalverel.application.AppResources;
import com.zalverel.tools.CommonFunctions;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import zalverel.android.racingbiz.R;

public class AuthAsyncTask extends AsyncTask<String, Void, AuthAsyncTask.ServerResponse> {

    private String postData;
    private AuthTaskResultCallback resultCallback;

    /**
     * The body and callback are set only when all three arguments are non-null; otherwise both
     * stay null.
     */
    public AuthAsyncTask(String username, String password, AuthTaskResultCallback resultCallback) {
        if (username != null && password != null && resultCallback != null) {
            final HashMap<String, String> loginParams = new HashMap<String, String>();
            loginParams.put("username", username);
            loginParams.put("password", password);
            try {
                postData = CommonFunctions.getDataString(loginParams);
                this.resultCallback = resultCallback;
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected ServerResponse doInBackground(String... strings) {

        try {
            HttpsURLConnection urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(strings[0])
                    .openConnection());
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is the body's character count and is read before the null check below, so
            // a null body throws into the catch and yields a null result.
            urlConnection.setRequestProperty("Content-Length", Integer.toString(postData.length()));
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setUseCaches(false);
            if (postData != null) {
                OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                writer.write(postData);
                writer.flush();
            }
            int response = urlConnection.getResponseCode();
            // Non-200 replies are read from the error stream, so server error bodies are parsed
            // the same way as successes.
            InputStream is = response == HttpsURLConnection.HTTP_OK ? new BufferedInputStream(urlConnection.getInputStream()) : new BufferedInputStream(
                    urlConnection.getErrorStream());
            String stringResult =  CommonFunctions.readStream(is);
            // The body must be a JSON object; anything else throws and ends as a null result.
            ServerResponse output = new Gson().fromJson((JsonObject) new JsonParser().parse(stringResult), ServerResponse.class);
            if (response == HttpsURLConnection.HTTP_OK) {
                // Example: a 200 reply without the x-ml-validation header leaves token null, so
                // onPostExecute treats it as a failure carrying the body's message.
                output.token = urlConnection.getHeaderField("x-ml-validation");
            }

            return output;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null output stands for any exception in doInBackground and maps to the generic
     * backend_error string.
     */
    @Override
    protected void onPostExecute(ServerResponse output) {
        if (output != null) {
            if (output.token != null && !output.token.isEmpty()) {
                resultCallback.onAuthSuccessful(output.token);
            }
            else {
                resultCallback.onAuthFailed(output.message);
            }
        } else {
            resultCallback.onAuthFailed(AppResources.getString(R.string.backend_error));
        }
    }

    /**
     * Gson fills status and message from the reply; token is set only from the header.
     */
    public class ServerResponse {
        String status;
        String message;
        String token;


        public ServerResponse(String status, String message) {
            this.status = status;
            this.message = message;
        }
    }

}
