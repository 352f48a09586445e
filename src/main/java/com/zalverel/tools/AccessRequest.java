/*
 * Compile-time constants naming the three kinds of access request.
 */
package com.zalverel.tools;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AccessRequest {
    int LOGIN = 0;
    int OAUTH = 1;
    int WELCOME = 2;
}
