/*
 * Reads cached content for a URL from the local database in the background and hands it to a
 * LoadCacheTaskResultCallback. The navigation type decides whether the read happens at all.
 */
package com.zalverel.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zalverel.application.BaseApplication;
import com.zalverel.config.type.NavigationType;
import com.zalverel.object.PostListItem;
import com.zalverel.tools.DatabaseFunctions;

import java.util.List;

public class CashedDataSyncTask extends AsyncTask<Void, Void, String> {

    private String data;
    private final LoadCacheTaskResultCallback callback;
    private final String type;
    private final String url;

    public CashedDataSyncTask(String viewType, String url, LoadCacheTaskResultCallback callback) {

        this.type = viewType;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Context context = BaseApplication.getContext();
        // A null type leaves data null, which is reported as onCacheFailed.
        if (type != null) {
            switch (NavigationType.fromString(type)) {
                case FAVORITES:
                    List<PostListItem> posts = DatabaseFunctions.getFavorites(context);
                    // Favorites content is read only while at least one favorite is stored.
                    if (posts != null && posts.size() > 0) {
                        data = DatabaseFunctions.getCustomLinkContent(url);
                    }
                    break;

                case SEARCH:
                    // The type comparison repeats the case label, so this case reads the content
                    // whatever isLinksBrokenFilter returns.
                    if (isLinksBrokenFilter() || NavigationType.fromString(type) == NavigationType.SEARCH) {
                        data = DatabaseFunctions.getCustomLinkContent(url);
                    }
                    break;

                default:
                    data = DatabaseFunctions.getCustomLinkContent(url);
                    break;
            }
        }

        return data;
    }

    @Override
    protected void onPostExecute(String result) {

        // Nothing is reported when cancelled or without a callback. A null result, from a skipped
        // or empty read, means failure.
        if (!isCancelled() && callback != null) {
            if (result != null) {
                callback.onCacheReceived(result);
            } else {
                callback.onCacheFailed();
            }
        }
    }

    /**
     * Plain substring tests on the URL; e.g. a URL containing "list?author" matches.
     */
    private boolean isLinksBrokenFilter() {
        return (url.contains("list?author")
                || url.contains("data:image"));
    }
}
