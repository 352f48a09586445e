/*
 * Fetches a page of posts for an endpoint, stores them in the local database and returns them as
 * list items. When anything throws, it falls back to the stored page for the same endpoint and
 * offset. onPostExecute maps the result to one of the three PostsLoaderCallback outcomes.
 */
package com.zalverel.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;
import com.zalverel.tools.DatabaseFunctions;

import java.util.ArrayList;
import java.util.List;

public class PostsLoaderTask extends AsyncTask<Integer, Void, List<PostListItem>> {

	private PostsLoaderCallback resultCallback;
	private String endpoint;
	private int offset;

	/**
	 * Without a callback the task still fetches and stores posts, but onPostExecute returns before
	 * reporting anything.
	 */
	public PostsLoaderTask(String endpoint) {

		if (endpoint != null) {
			this.offset = 0;
			this.endpoint = endpoint;
		}
	}

	public PostsLoaderTask(PostsLoaderCallback resultCallback, String endpoint) {

		// With a null endpoint or callback no field is set, so doInBackground throws on the null
		// endpoint and takes the catch branch, and nothing is reported.
		if (endpoint != null && resultCallback != null) {
			this.offset = 0;
			this.endpoint = endpoint;
			this.resultCallback = resultCallback;
		}
	}

	public PostsLoaderTask(PostsLoaderCallback resultCallback, String endpoint, int offset) {

		if (endpoint != null && resultCallback != null) {
			this.offset = offset;
			this.endpoint = endpoint;
			this.resultCallback = resultCallback;
		}
	}

	@Override
	protected List<PostListItem> doInBackground(Integer ...args) {
		try {
			ZalverelAPI api = new ZalverelAPI();
			// The fetch uses the endpoint with "/list" replaced by "/posts", e.g. ".../list?cat=2"
			// becomes ".../posts?cat=2", but posts are stored and later read back under the
			// original endpoint.
			ZalverelAPI.permalinkResponse permaresp = api.getPostFromUrlRetrofit(endpoint.replace("/list", "/posts"), false, offset);
			List<PostListItem> posts = new ArrayList<PostListItem>();
			// An empty page stores nothing and returns an empty list, which reports onNoPosts.
			if (permaresp.posts.size() > 0) {
				DatabaseFunctions.storePostInDb(permaresp.posts, endpoint);
			}
			for (Post value : permaresp.posts) {
				PostListItem item = new PostListItem(value);
				posts.add(item);
			}
			return posts;
		} catch (Exception ex) {
			// Network failed: fall back to cached posts
			List<Post> posts = DatabaseFunctions.getPostsFromDb(endpoint, offset);
			if (posts != null && posts.size() > 0) {
				List<PostListItem> items = new ArrayList<PostListItem>();
				for (Post value : posts) {
					PostListItem item = new PostListItem(value);
					items.add(item);
				}
				return items;
			}
			// A missing or empty cache yields null and onLoadFailed, unlike an empty network
			// reply.
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<PostListItem> posts) {
		if (resultCallback == null){
			return;
		}

		try {
			if (posts != null && posts.size() == 0) {
				resultCallback.onNoPosts();
			} else if (posts != null) {
				resultCallback.onLoadSuccessful(posts);
			} else {
				resultCallback.onLoadFailed();
			}
		} catch (NullPointerException exception) {
			resultCallback.onLoadFailed();
			Log.e("PostsLoaderTask ==> ", String.valueOf(exception.getMessage()));
		}
	}
}
