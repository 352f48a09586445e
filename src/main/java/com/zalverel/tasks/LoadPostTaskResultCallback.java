package com.zalverel.tasks;

import com.zalverel.object.Post;

/**
 * param is the id of the requested post.
 */
public interface LoadPostTaskResultCallback {
	void onPostReceived(Post post, int param);
	void onPostFailed(int param, LoadPostAsyncTask.Type type);
}
