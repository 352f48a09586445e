/*
 * Three outcomes of loading a post list: an empty list, a failure, or the loaded items.
 */
package com.zalverel.tasks;

import com.zalverel.object.PostListItem;

import java.util.List;

public interface PostsLoaderCallback {
	void onNoPosts();
	void onLoadFailed();
	void onLoadSuccessful(List<PostListItem> postList);
}
