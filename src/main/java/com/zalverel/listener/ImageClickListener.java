/*
 * Two callbacks for an image, each given only the image's URL.
 */
package com.zalverel.listener;

public interface ImageClickListener {
    void saveImage(String imageUrl);
    void launchImages(String imageUrl);
}
