/*
 * Callback pair for loading one post, both naming the post id; failure also passes the
 * LoadPostAsyncTask.Type of the load.
 */
package com.zalverel.tasks;

import com.zalverel.object.Post;

public interface LoadPostTaskResultCallback {
	void onPostReceived(Post post, int postId);
	void onPostFailed(int postId, LoadPostAsyncTask.Type type);
}
