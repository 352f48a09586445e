/*
 * Called with the refreshed post and the id it was requested under.
 */
package com.zalverel.tools;

import com.zalverel.object.Post;

/**
 * post is null when the post is gone.
 */
public interface PostUpdateListener {
    void postUpdated(Post post, int postId);
}
