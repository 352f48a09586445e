/*
 * The interface holds no state; whether the UI is locked is kept by the implementer.
 */
package com.zalverel.tools;

/**
 * Blocks and frees taps on a list while more posts load.
 */
public interface UiLocker {
    void lockUI();
    void unlockUI();
}
