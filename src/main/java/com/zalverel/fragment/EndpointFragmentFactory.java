/*
 * Chooses and builds the fragment for a navigation entry. The three public overloads fill in the
 * defaults, meaning no first-tab deferral and no listener. All of them delegate to the private
 * method, which decides between a native list and a web page.
 */
package com.zalverel.fragment;

import android.support.v4.app.Fragment;

import com.zalverel.config.PostSettings;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.listener.NativeFunctionsListener;

public class EndpointFragmentFactory {
    public static Fragment getFragment(NavigationType type, String endpoint) {
        return getFragment(type, endpoint, false, null);
    }

    public static Fragment getFragment(NavigationType type, String endpoint, boolean firstPagerTab) {
        return getFragment(type, endpoint, firstPagerTab, null);
    }

    public static Fragment getFragment(NavigationType type, String endpoint, NativeFunctionsListener nativeFunctionsListener) {
        return getFragment(type, endpoint, false, nativeFunctionsListener);
    }

    /**
     * firstPagerTab defers loading until the tab is first shown. Only the list types are native
     * lists; a nativeFunctionsListener serves a web page's JS bridge, so it always gets the web fragment.
     */
    private static Fragment getFragment(NavigationType type, String endpoint, boolean firstPagerTab, NativeFunctionsListener nativeFunctionsListener) {
        // Example: when the list type is NATIVE, a SEARCH entry without a listener gets a
        // NativeFragment. The same entry with a listener, or any entry under another list type,
        // gets a WebFragment.
        if (PostSettings.instance().getType() == ListType.NATIVE && nativeFunctionsListener == null
                && (type == NavigationType.CATEGORY || type == NavigationType.SEARCH || type == NavigationType.FAVORITES)) {
            return new NativeFragment.Builder()
                    .setEndpoint(endpoint)
                    .setType(type)
                    .setFirstPagerTab(firstPagerTab)
                    .build();
        } else {
            // The endpoint is used as the page URL here.
            return new WebFragment.Builder()
                    .setUrl(endpoint)
                    .setType(type)
                    .setFirstPagerTab(firstPagerTab)
                    .setNativeFunctionsListener(nativeFunctionsListener)
                    .build();
        }
    }
}
