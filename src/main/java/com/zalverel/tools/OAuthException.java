/*
 * A checked exception, so callers must catch or declare it; the second constructor keeps the
 * underlying cause for its stack trace.
 */
package com.zalverel.tools;

/**
 * Failure of a PianoClient OAuth call, handed to the callbacks' onFailure.
 */
public class OAuthException extends Exception {

    public OAuthException(String message) {
        super(message);
    }

    public OAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
