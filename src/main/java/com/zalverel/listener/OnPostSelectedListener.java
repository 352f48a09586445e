/*
 * Callback for a post selected by its position rather than by id or object.
 */
package com.zalverel.listener;

public interface OnPostSelectedListener {
    /**
     * Returns true when the tap was handled.
     */
    boolean onPostSelected(int position);
}
