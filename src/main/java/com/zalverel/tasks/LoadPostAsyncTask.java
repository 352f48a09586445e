/*
 * Loads one post by id, either from the server, saving or deleting the local copy to match, or
 * from the local database. It reports the post to LoadPostTaskResultCallback with the id attached.
 * The id is the first execute argument; the endpoint is used only to file a downloaded post in the
 * posts table.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;

import com.zalverel.application.BaseApplication;
import com.zalverel.network.GetPostResult;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Post;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.DatabaseFunctions;

public class LoadPostAsyncTask extends AsyncTask<Integer, Void, LoadPostAsyncTaskResult> {

	private final LoadPostTaskResultCallback mCallback;
    private final Type type;
    private final String endpoint;
    private ZalverelAPI api;

    public LoadPostAsyncTask(LoadPostTaskResultCallback callback, Type type, String endpoint) {
		mCallback = callback;
        this.type = type;
        this.endpoint = endpoint;
	}

	@Override
	protected void onPreExecute() {
        // The API object is created on the main thread before the background work uses it.
        api = new ZalverelAPI();
	}

	@Override
	protected LoadPostAsyncTaskResult doInBackground(Integer... args) {
		Integer postId = args[0];
		if (!isCancelled()) {
            if (this.type == Type.REMOTE) {
                GetPostResult result = api.getPostResult(postId);
                // A failed remote call skips the database and falls through to a null result,
                // which reports onPostFailed with REMOTE.
                if (result.isSuccess()) {
                    LoadPostAsyncTaskResult loadPostAsyncTaskResult = new LoadPostAsyncTaskResult(result.getPost(), postId);
                    Post post = loadPostAsyncTaskResult.getResult();
                    PostsTable postsTable = new PostsTable(BaseApplication.getContext());
                    postsTable.open();
                    // A successful reply without a post removes any cached copy of that id, so a
                    // later LOCAL load of it also fails.
                    if (post != null) {
                        postsTable.insertPostWithCheck(post, endpoint);
                    } else {
                        postsTable.removePost(postId);
                    }
                    PostsTable.close();
                    return loadPostAsyncTaskResult;
                }
            }
             else {
                    Post post = DatabaseFunctions.getPostFromDb(postId);
                    return new LoadPostAsyncTaskResult(post, postId);
                }
		}
		// Also reached when the task was cancelled before its work started.
		return new LoadPostAsyncTaskResult(null, postId);
	}

	@Override
    protected void onPostExecute(LoadPostAsyncTaskResult result) {
		if(!isCancelled()) {
            int param = result.getParam();
			Post post = result.getResult();
			if (post != null) {
                if(!isCancelled()) {
                    mCallback.onPostReceived(post, param);
                }
			} else {
                // The type passed back tells the caller whether the remote fetch or the local
                // lookup came up empty.
                mCallback.onPostFailed(param, type);
			}
		}

	}

    public enum Type {
	    REMOTE,
        LOCAL
    }
}
