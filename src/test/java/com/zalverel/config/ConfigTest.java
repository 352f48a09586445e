/*
 * Parses one stored config document into the app's settings sections and checks what each section
 * reports. Every test writes the same document to the "config" preference before reading. The
 * document mixes value forms on purpose: true written as '1', true, 1, 'true' and 'TRUE', false
 * written as '0' and false, and codes such as 'fban' and 'both' that map to enum constants. It
 * also leaves some keys out and gives a fractional timezone, which the date test turns into an
 * exact instant.
 */
package com.zalverel.config;

import com.google.gson.JsonPrimitive;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.model.Tab;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.config.type.AdPosition;
import com.zalverel.config.type.CommentsSystem;
import com.zalverel.config.type.ListFormat;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.LoginType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.config.type.OpeningMethod;
import com.zalverel.config.type.TabType;
import com.zalverel.object.DateDeserializer;
import com.zalverel.utils.ToolbarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stored "config" document as the screens read it (Config caches it: one document per class). */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Single quotes keep the JSON readable inside a Java literal. interface_colors and the logo
     * are left out on purpose for the empty-value test.
     */
    private static final String CONFIG = "{"
            + "'hamburger_navigation_enabled':'1',"
            + "'hamburger_navigation':[{'type':'page','label':'About','id':7},"
            + "  {'type':'custom_link','label':'Shop','link':'https://shop.test/','opening_method':'external'}],"
            + "'tabbed_navigation_enabled':true,"
            + "'tabbed_navigation':{'tabs':[{'enabled':1,'type':'sections','label':'Sections',"
            + "  'horizontal_navigation':[{'type':'category','label':'News','endpoint_url':'https://site.test/list?cat=3'}]}]},"
            + "'login_settings':{'android_login_type':'login_subscription','android_login_input_border':'true'},"
            + "'general_settings':[{'type':'settings','label':'Privacy','opening_method':'native'}],"
            + "'list_type':'native','list_format':'compact',"
            + "'enable_dates':1,'show_excerpts':'0','show_favorites':false,'enable_featured_images':'TRUE',"
            + "'comments_system':'disqus','show_comments_count':'1',"
            + "'advertising_platform':'fban','android_banner_position':'both','android_native_ad_article_position':'top',"
            + "'interface_images':{},'timezone':'-3.5'}";

    @Test
    public void storedDocumentFillsTheSections() {
        // Written before the first instance() read, so the sections parse this document.
        AppPreferences.putValue("config", CONFIG);
        Config config = Config.instance();

        assertTrue(config.isHamburgerNavigationEnabled());
        assertTrue(config.isTabbedNavigationEnabled());
        Navigation about = config.getHamburgerNavigation().get(0);
        Navigation shop = config.getHamburgerNavigation().get(1);
        assertEquals(NavigationType.PAGE, about.getType());
        // The page item's numeric id is read as an int.
        assertEquals(7, about.getId());
        assertEquals(NavigationType.LINK, shop.getType());
        assertEquals(OpeningMethod.EXTERNAL, shop.getOpeningMethod());
        assertEquals("https://shop.test/", shop.getLink());
        // general_settings is read through AppSettings, not Config, but it comes from the same
        // stored document.
        assertEquals(OpeningMethod.NATIVE, AppSettings.instance().getGeneralItems().get(0).getOpeningMethod());
        assertEquals(NavigationType.SETTINGS, AppSettings.instance().getGeneralItems().get(0).getType());

        Tab tab = BottomNavigation.instance().getTabs().get(0);
        assertTrue(tab.isEnabled());
        assertEquals(TabType.SECTIONS, tab.getType());
        // items[0] is the generated first item, then the document's own
        assertEquals(NavigationType.CATEGORY, tab.getItems().get(1).getType());
        assertEquals("https://site.test/list?cat=3", tab.getItems().get(1).getEndpointUrl());

        assertEquals(LoginType.SUBSCRIPTION, LoginSettings.instance().getType());
        assertTrue(LoginSettings.instance().isInputBorderEnabled());

        PostSettings posts = PostSettings.instance();
        assertEquals(ListType.NATIVE, posts.getType());
        assertEquals(ListFormat.COMPACT, posts.getFormat());
        // enable_dates is the number 1 here, show_excerpts the string '0', show_favorites a JSON
        // false and enable_featured_images 'TRUE'. These assertions show that each form reads as
        // the matching boolean.
        assertTrue(posts.isDatesShow());
        assertFalse(posts.isExcerptShow());
        assertFalse(posts.isFavoriteShow());
        assertTrue(posts.isFeaturedImagesShow());

        assertEquals(CommentsSystem.DISQUS, CommentsSettings.instance().getSystem());
        assertTrue(CommentsSettings.instance().isCountShow());

        // The code 'fban' reads as FACEBOOK.
        assertEquals(AdPlatform.FACEBOOK, AdSettings.instance().getPlatform());
        assertEquals(AdPosition.BOTH, AdSettings.instance().getBannerPosition());
        assertEquals(AdPosition.TOP, AdSettings.instance().getNativeAdArticlePosition());
    }

    /** Interface keys the document leaves out (the logo, the whole colours object) read as empty: no logo, the theme's bar colour. */
    @Test
    public void interfaceKeysLeftOutReadAsEmpty() {
        AppPreferences.putValue("config", CONFIG);
        assertEquals("", InterfaceSettings.instance().getLogo());
        // 0 from getBackgroundColor stands for no colour set, which leaves the theme's bar colour
        // in place.
        assertEquals(0, ToolbarUtils.getBackgroundColor());
    }

    /** A post's date is read in the site's timezone, here 3.5 hours behind UTC. */
    @Test
    public void postDateReadsInTheSiteTimezone() {
        AppPreferences.putValue("config", CONFIG);
        Date date = new DateDeserializer().deserialize(new JsonPrimitive("2020-01-06 09:00:00"), Date.class, null);
        // The timezone -3.5 means UTC−3:30, so 09:00 local time is 09:00 + 3:30 = 12:30 UTC.
        assertEquals(Instant.parse("2020-01-06T12:30:00Z"), date.toInstant());
    }
}
