/*
 * A single callback for a finished load; it carries no result and has no failure case.
 */
package com.zalverel.interfaces;

public interface AllDataLoadingCallback {
    void onLoadedSuccessfully();
}
