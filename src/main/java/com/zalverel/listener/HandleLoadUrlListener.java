/*
 * Callback contract with two no-argument hooks marking the start and end of URL handling.
 */
package com.zalverel.listener;

public interface HandleLoadUrlListener {
    void OnHandleUrlEnd();
    void OnHandleUrlStart();
}
