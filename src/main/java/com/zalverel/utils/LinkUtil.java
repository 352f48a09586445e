/*
 * Classifies URL strings and opens links. The checks use case-sensitive substring tests, or regex
 * matches on the lowercased URL. The open methods choose between a custom tab tinted to the
 * toolbar colour, the app's own WebActivity, and a plain ACTION_VIEW intent. Only isInternalUri
 * reads shared state: it uses the root URL preference that SettingsUtils also resolves.
 */
package com.zalverel.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.zalverel.activity.WebActivity;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;

import java.util.Arrays;
import java.util.List;

import zalverel.android.racingbiz.R;

public class LinkUtil {

    /**
     * matches() must consume the whole lowercased string, so only digits may follow "page_id=".
     * For example, "/?page_id=42" matches and "/?page_id=42&x=1" does not.
     */
    private static final String PAGE_REGEX = "(.*)page_id=([0-9]*)";
    private static final String POST_REGEX = "(.*)p=[0-9]+$(.*)";
    /**
     * Matches any URL with "/tag/" anywhere in it, whatever comes after.
     */
    private static final String TAG_REGEX = "(.*)/tag/(.*)";

    /**
     * Both words may appear anywhere in the string and in any order. The test is case-sensitive
     * because, unlike the regex checks, the URL is not lowercased.
     */
    public static boolean isGoogleMapsUrl(String url){
        return url.contains("maps") && url.contains("google");
    }

    public static boolean isTwitterImageUrl(String url) {
        return url.contains("twimg.com") || url.contains("twitter.com");
    }


    /**
     * Returns true as soon as any listed domain appears as a substring, so a match anywhere in the
     * URL counts, including in its query.
     */
    public static boolean isAdsUrl(String url) {

        List<String> adsDomains = Arrays.asList(new String[] {
                "doubleclick.net",
                "googlesyndication.com",
                "googleadservices.com"
        });

        for (String domain : adsDomains) {
            if (url.contains(domain)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isTinyUrl(String url) {
        List<String> tinyDomains = Arrays.asList(new String[] {
                "bit.ly"
        });
        for (String domain : tinyDomains) {
            if (url.contains(domain)) {
                return true;
            }
        }
        return false;
    }

    public static void openInCustomTab(Context context, String url) {
        // On a dark toolbar colour the back arrow is tinted white so that it stays visible.
        // Otherwise it keeps its drawable colour.
        int color = ToolbarUtils.getBackgroundColor();
        Drawable backArrowDrawable = AppResources.getDrawable(R.drawable.ic_arrow_back);
        if (SettingsUtils.isColorDark(color)) {
            DrawableCompat.setTint(backArrowDrawable, Color.WHITE);
        }
        Bitmap backArrow = Utils.getBitmapFromDrawable(backArrowDrawable);

        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(color);
            builder.setCloseButtonIcon(backArrow);
            CustomTabsIntent customTabsIntent = builder.build();
            // NEW_TASK lets the tab start from a non-activity context such as the application
            // context.
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException e) {
            // Falls back to any app that handles ACTION_VIEW when no activity resolves the custom
            // tab intent. This fallback call is outside the try block.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void openInNativeBrowser(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WebActivity.EXTRA_URL, url);
        intent.putExtra(WebActivity.EXTRA_TITLE, title);
        context.startActivity(intent);
    }


    public static void openInBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean isPost(String url){
        return url.toLowerCase().matches(POST_REGEX);
    }

    public static boolean isPage(String url){
        return url.toLowerCase().matches(PAGE_REGEX);
    }

    public static boolean isTag(String url){
        return url.toLowerCase().matches(TAG_REGEX);
    }

    //check if it is internal link
    public static boolean isInternalUri(String link){
        // getHost() returns null for links without a host, such as relative paths, and these count
        // as external. Otherwise the host must equal the stored value exactly, with no case
        // folding.
        String hostUri = Uri.parse(link).getHost();
        String rootUri = AppPreferences.getValue(SettingsUtils.ROOT_URL, "");
        return (hostUri != null && hostUri.equals(rootUri));
    }

}
