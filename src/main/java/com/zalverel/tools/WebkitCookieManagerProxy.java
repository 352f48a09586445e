/*
 * Routes java.net's cookie hooks to the single WebView cookie store. put writes every Set-Cookie
 * and Set-Cookie2 value of a response under the request URL, and get reads the stored cookie
 * string for a URL back as one Cookie header. The superclass gets a null store and the given
 * policy, and neither override calls into it.
 */
package com.zalverel.tools;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A java.net cookie handler that keeps its cookies in the WebView cookie store, so OkHttp,
 * HttpURLConnection and the WebViews share one set of cookies.
 */
public class WebkitCookieManagerProxy extends CookieManager {

    private final android.webkit.CookieManager webkitCookieManager;

    public WebkitCookieManagerProxy(CookiePolicy cookiePolicy) {
        super(null, cookiePolicy);
        webkitCookieManager = android.webkit.CookieManager.getInstance();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // A null URI or header map stores nothing instead of throwing.
        if (uri == null || responseHeaders == null) {
            return;
        }
        String url = uri.toString();
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            String headerKey = entry.getKey();
            // Header names are matched ignoring case; a null key, which HttpURLConnection uses for
            // the status line, is skipped.
            if (headerKey == null || entry.getValue() == null
                    || !(headerKey.equalsIgnoreCase("Set-Cookie") || headerKey.equalsIgnoreCase("Set-Cookie2"))) {
                continue;
            }
            for (String headerValue : entry.getValue()) {
                // Each value is passed whole, so the WebView store parses its domain, path and
                // expiry attributes.
                webkitCookieManager.setCookie(url, headerValue);
            }
        }
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        if (uri == null) {
            // Unlike put, a null URI here is rejected with an exception.
            throw new IllegalArgumentException("Argument is null");
        }
        Map<String, List<String>> res = new HashMap<>();
        String cookie = webkitCookieManager.getCookie(uri.toString());
        // Example: with no cookie an empty map is returned and no Cookie header is added; with
        // stored cookies a=1; b=2 the map holds Cookie mapped to the single value a=1; b=2.
        if (cookie != null && !cookie.isEmpty()) {
            res.put("Cookie", Collections.singletonList(cookie));
        }
        return res;
    }
}
