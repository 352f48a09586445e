/*
 * An immutable success flag and link, visible only inside the network package, as is its
 * constructor.
 */
package com.zalverel.network;

/**
 * The link is the raw response body; it is null when the request failed.
 */
class PermalinkResult {
    PermalinkResult(boolean success, String link) {
        this.success = success;
        this.link = link;
    }

    boolean isSuccess() {
        return success;
    }

    String getLink() {
        return link;
    }

    private final boolean success;
    private final String link;
}
