/*
 * Flattened data for one row of a post list: id, title, comment count, text fields, date and a
 * single thumbnail. It is built either from a database cursor or from a full Post, whose first
 * image is reduced to one URL and size.
 */
package com.zalverel.object;

import android.database.Cursor;

import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListFormat;

import java.util.Date;
import java.util.List;

public class PostListItem {
    public int id = 0;

    public String title = "";

    public int comments_count = 0;

    public Date date = null;

    public String custom1 = "";

    public String excerpt = "";


    public String image_url;
    public int image_width = 0;
    public int image_height = 0;

    /**
     * Columns are read by position, so the query must select id, title, comments count, custom1,
     * excerpt, date text, image URL, width and height in that order.
     */
    public PostListItem(Cursor cursor) {
        this.id = cursor.getInt(0);
        this.title = cursor.getString(1);
        this.comments_count = cursor.getInt(2);
        this.custom1 = cursor.getString(3);
        this.excerpt = cursor.getString(4);
        this.date = Post.getDateFromRawValue(cursor.getString(5));
        this.image_url = cursor.getString(6);
        this.image_width = cursor.getInt(7);
        this.image_height = cursor.getInt(8);
    }

    public PostListItem(Post post) {
        this.id = post.getId();
        this.title = post.getTitle();
        this.comments_count = post.getComments_count();
        this.custom1 = post.getCustom1();
        this.excerpt = post.getExcerpt();
        this.date = post.getDate();
        if (post.getList_images() != null) {
            List<Image> imagesList = post.getList_images();
            if (!imagesList.isEmpty()) {
                Image image = imagesList.get(0);
                Image.ImageStructure thumb = null;

                // Prefer the big thumb, then medium_large for the extended format, then medium
                if (!image.getLargestThumb().url.isEmpty()) {
                    // getLargestThumb never returns null; its url is "" when there is no big
                    // thumb, which sends the choice to the branches below.
                    thumb = image.getLargestThumb();
                } else if (PostSettings.instance().getFormat() == ListFormat.EXTENDED && image.getMediumLarge() != null) {
                    thumb = image.getMediumLarge();
                } else if (image.getMedium() != null){
                    thumb = image.getMedium();
                }
                // With no usable thumbnail, image_url stays null and both sizes stay 0.
                if (thumb != null) {
                    this.image_url = thumb.url;
                    this.image_width = thumb.width;
                    this.image_height = thumb.height;
                }
            }
        }
    }
}
