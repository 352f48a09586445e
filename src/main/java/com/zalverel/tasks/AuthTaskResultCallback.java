/*
 * Receives a login's outcome: a non-empty token, or a failure message to show.
 */
package com.zalverel.tasks;

public interface AuthTaskResultCallback {
    public void onAuthSuccessful(String token);
    public void onAuthFailed(String output);
}
