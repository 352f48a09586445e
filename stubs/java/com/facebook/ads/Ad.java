/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.android:audience-network-sdk), Ad:
 * what every ad type is, as its listeners see it.
 */
package com.facebook.ads;

public interface Ad {
}
