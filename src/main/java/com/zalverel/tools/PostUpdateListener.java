package com.zalverel.tools;

import com.zalverel.object.Post;

/**
 * updatedAt is the id of the post; post is null when the post is gone.
 */
public interface PostUpdateListener {
    void postUpdated(Post post, int updatedAt);
}
