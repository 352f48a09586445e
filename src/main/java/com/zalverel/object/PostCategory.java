/*
 * Category of a post, filled by Gson from the name, slug and cat_id keys in the feed, or built
 * from a PostsEndpointTable row.
 */
package com.zalverel.object;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zalverel.sqlite.PostsEndpointTable;

public class PostCategory {

    @SerializedName("name")
    public String name;

    @SerializedName("slug")
    private final String slug;

    @SerializedName("cat_id")
    public int category_id = 0;

    /**
     * A database row supplies only the slug; name stays null and category_id stays 0.
     */
    public PostCategory(Cursor cursor) {
        this.slug = cursor.getString(PostsEndpointTable.NUM_CATEGORY_ENDPOINT);

    }

    @NonNull
    @Override
    public String toString() {
        return "PostCategory{"
                + "slug='" + slug + '\''
                + ", category_id=" + category_id
                + '}';
    }

    public String getName() {
        return name;
    }
}
