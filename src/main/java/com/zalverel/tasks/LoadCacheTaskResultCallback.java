/*
 * Callback pair for a cache load: the HTML string on success, or a call with no arguments on
 * failure.
 */
package com.zalverel.tasks;

public interface LoadCacheTaskResultCallback {
	void onCacheReceived(String html);
	void onCacheFailed();
}
