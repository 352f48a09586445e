/*
 * Checks that a config full of values the app's enums don't know still parses, and that each
 * unknown or missing value falls back to that enum's default. The defaults differ by enum: LINK
 * and INTERNAL for navigation, LIST for tabs, WEB and EXTENDED for post lists, and DISABLED for
 * login, comments and ads. Changing any default, or making an unknown value throw, fails this
 * test.
 */
package com.zalverel.config;

import com.zalverel.application.AppPreferences;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.config.type.AdPosition;
import com.zalverel.config.type.CommentsSystem;
import com.zalverel.config.type.ListFormat;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.LoginType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.config.type.OpeningMethod;
import com.zalverel.config.type.TabType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Values a newer site may send: the document still parses, each enum reads as its default. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUnknownValuesTest {

    /**
     * Every enum-valued key holds a name that no constant matches. The second drawer item has no
     * type or opening method at all, so both the unknown case and the missing case are covered.
     */
    private static final String CONFIG = "{"
            + "'hamburger_navigation':[{'type':'podcast','label':'Listen','opening_method':'sideways'},{'label':'No type'}],"
            + "'tabbed_navigation':{'tabs':[{'enabled':true,'type':'stories'}]},"
            + "'login_settings':{'android_login_type':'sso'},"
            + "'list_type':'hybrid','list_format':'grid','comments_system':'livefyre',"
            + "'advertising_platform':'mopub','android_banner_position':'middle','android_native_ad_article_position':'left',"
            + "'interface_images':{},'interface_colors':{}}";

    @Test
    public void unknownEnumValuesReadAsDefaults() {
        // Stored before the first instance() read, so the sections parse this document.
        AppPreferences.putValue("config", CONFIG);
        Config config = Config.instance();

        Navigation unknown = config.getHamburgerNavigation().get(0);
        assertEquals(NavigationType.LINK, unknown.getType());
        assertEquals(OpeningMethod.INTERNAL, unknown.getOpeningMethod());
        Navigation bare = config.getHamburgerNavigation().get(1);
        // A missing type and method give the same defaults as unknown ones.
        assertEquals(NavigationType.LINK, bare.getType());
        assertEquals(OpeningMethod.INTERNAL, bare.getOpeningMethod());
        // The tab type 'stories' falls back to LIST, not to a disabled value.
        assertEquals(TabType.LIST, BottomNavigation.instance().getTabs().get(0).getType());
        assertEquals(LoginType.DISABLED, LoginSettings.instance().getType());
        // Unknown list settings fall back to WEB and EXTENDED, while the login, comments and ad
        // values fall back to DISABLED.
        assertEquals(ListType.WEB, PostSettings.instance().getType());
        assertEquals(ListFormat.EXTENDED, PostSettings.instance().getFormat());
        assertEquals(CommentsSystem.DISABLED, CommentsSettings.instance().getSystem());
        assertEquals(AdPlatform.DISABLED, AdSettings.instance().getPlatform());
        assertEquals(AdPosition.DISABLED, AdSettings.instance().getBannerPosition());
        assertEquals(AdPosition.DISABLED, AdSettings.instance().getNativeAdArticlePosition());
    }
}
