/*
 * Sends app events to up to three analytics back ends (Google Analytics, Firebase and Facebook)
 * through one shared instance. Each public track method builds an event name and key/value pairs:
 * trackEvent forwards the pairs to Facebook and Firebase, and the method also makes its own
 * trackGoogleAnalyticsEvent call, because trackEvent never reaches Google Analytics. Each back end
 * stays null, and silently drops events, until its setup runs: activateAnalytics sets up Google
 * Analytics and Firebase, and setFacebookId sets up Facebook. Events logged before those calls are
 * lost for that back end.
 */
package com.zalverel.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.AdSettings;
import com.zalverel.config.Config;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.object.Post;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class EventsTracker {
	/**
	 * Null until setFacebookId succeeds; trackFacebookEvent checks for null and does nothing.
	 */
	private AppEventsLogger facebookTracker = null;
	private FirebaseAnalytics firebaseAnalytics;
	/**
	 * Read once, when the instance is built. For the shared instance that happens during class
	 * initialization, so the application context must already be available by then.
	 */
	private final Context context = BaseApplication.getContext();

	public enum AdFormat {
		BANNER("banner"),
		NATIVE("native"),
		INTERSTITIAL("interstitial");

		private final String mStringRepresentation;

		AdFormat(final String stringRepresentation) {
			this.mStringRepresentation = stringRepresentation;
		}

		public String getStringRepresentation() {
			return mStringRepresentation;
		}
	}

	/**
	 * Banner and native article positions share the same strings, so only ad_type in
	 * trackAdClicked tells them apart.
	 */
	public enum AdPosition {
		BANNER_HOMEPAGE_TOP("homepage_top"),
		BANNER_HOMEPAGE_BOTTOM("homepage_bottom"),
		BANNER_ARTICLE_TOP("article_top"),
		BANNER_ARTICLE_BOTTOM("article_bottom"),
		NATIVE_LIST("list"),
		NATIVE_ARTICLE_TOP("article_top"),
		NATIVE_ARTICLE_BOTTOM("article_bottom"),
		INTERSTITIAL_ARTICLE("article"),
		INTERSTITIAL_PAGE("page");

		private final String mStringRepresentation;

		AdPosition(final String position) {
			mStringRepresentation = position;
		}

		public String getStringRepresentation() {
			return mStringRepresentation;
		}
	}

	/*AdPositions:


	* For native ads
	- 'list'
	- 'article_top'
	- 'article_bottom'
	* For Banner ads
	- 'homepage_top'
	- 'homepage_bottom'
	- 'article_top'
	- 'article_bottom'*/

	@SuppressLint("StaticFieldLeak")
	private static EventsTracker sharedTracker = new EventsTracker();
	/**
	 * The shared instance is created eagerly, so the null branch only matters if the field is ever
	 * cleared.
	 */
	public static EventsTracker getTracker() {
		if(sharedTracker == null) {
			sharedTracker = new EventsTracker();
		}
		return sharedTracker;
	}

	private void setFirebaseAnalytics() {
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * If the Facebook SDK is not initialized yet, nothing is stored, and Facebook events stay
	 * dropped until a later call succeeds.
	 */
	public void setFacebookId(String fbClientId) {
		if(FacebookSdk.isInitialized()) {
			facebookTracker = AppEventsLogger.newLogger(context, fbClientId);
		}
	}

	/**
	 * Facebook and Firebase only; callers send the Google Analytics hit separately.
	 */
	private void trackEvent(String eventName, List<Pair<String, String>> eventContent){
		trackFacebookEvent(eventName, eventContent);
		trackFirebaseEvent(eventName, eventContent);
	}

	private Tracker googleAnalyticsTracker;
	private void setGoogleAnalytics(String trackingId) {
		// Only the first id takes effect; later calls with another id keep the existing tracker.
		if (googleAnalyticsTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			googleAnalyticsTracker = analytics.newTracker(trackingId);
		}
	}

	private void trackFirebaseEvent(String eventName, List<Pair<String, String>> eventContent){
		if(firebaseAnalytics != null) {
			Bundle params = new Bundle();
			// A null or empty list still logs the event, with an empty bundle.
			if(eventContent != null && !eventContent.isEmpty()){
				for(Pair<String, String> entry : eventContent){
					// Each value is a String, stored as Serializable; if two pairs share a key,
					// the later one wins.
					params.putSerializable(entry.first, entry.second);
				}
			}
			firebaseAnalytics.logEvent(eventName, params);
		}
	}

	private void trackGoogleAnalyticsEvent(String category, String event, String label){
		if(googleAnalyticsTracker != null) {
			googleAnalyticsTracker.send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(event)
					.setLabel(label)
					.build());
		}
	}

	private void trackFacebookEvent(String eventName, List<Pair<String, String>> eventContent){
		if(facebookTracker != null) {
			// With no pairs, the event is logged without a parameter bundle.
			if(eventContent == null || eventContent.isEmpty()) {
				facebookTracker.logEvent(eventName);
			} else {
				Bundle params = new Bundle();
				Iterator<Pair<String, String>> it = eventContent.iterator();
				while (it.hasNext()) {
					Pair<String, String> entry = it.next();
					params.putSerializable(entry.first, entry.second);
				}
				facebookTracker.logEvent(eventName, params);
			}
		}
	}

	public void trackPostOpen(Post post) {
		// The screen view and the "article" hit keyed by URL are sent only when Google Analytics
		// is set up; the "post" hit below also needs the tracker, or it does nothing.
		if (googleAnalyticsTracker != null) {
			trackScreenView(post.url);
			trackGoogleAnalyticsEvent("article", " " ,post.url);
		}
		trackGoogleAnalyticsEvent("post", "post", post.title);
		trackEvent("post",
				Arrays.asList(new Pair<String, String>("title", post.getTitle()),
						new Pair<String, String>("id", Integer.toString(post.getId())),
						new Pair<String, String>("url", post.getURL()))
		);
	}

	public void trackPostShare(Post post) {
		if (googleAnalyticsTracker != null) {
			trackScreenView(post.url);
			trackGoogleAnalyticsEvent("article", "post_shared" ,post.url);
		}
		trackGoogleAnalyticsEvent("post_shared", "post_shared", post.title);
		trackEvent("post_shared",
				Arrays.asList(new Pair<String, String>("title", post.getTitle()),
						new Pair<String, String>("id", Integer.toString(post.getId())),
						new Pair<String, String>("url", post.getURL()))
		);
	}

	/**
	 * Reports how many posts were opened as both a Firebase/Facebook parameter and the Google
	 * Analytics label; for example, 7 becomes "7" in both.
	 */
	public void trackPostOpenCount(final int postCount) {
		trackEvent("session_finished",
				Collections.singletonList(new Pair<String, String>("posts_opened", Integer.toString(postCount)))
		);
		trackGoogleAnalyticsEvent("session_finished", "posts_opened", Integer.toString(postCount));
	}

	public void trackPageOpen(final String pageName) {
		trackEvent("page",
				Collections.singletonList(new Pair<String, String>("page", pageName))
		);
		trackGoogleAnalyticsEvent("page", "page", pageName);

	}

	/**
	 * Goes only to Facebook and Firebase; no Google Analytics hit is sent for list opens.
	 */
	public void trackListOpen(final Navigation navigation) {
		trackEvent("list",
				Arrays.asList(new Pair<String, String>("title", navigation.getLabel()),
						new Pair<String, String>("url", navigation.getEndpointUrl()))
		);
	}

	public void trackSearch(final String searchQuery) {
		trackEvent("search",
				Collections.singletonList(new Pair<String, String>("searchTerm", searchQuery))
		);
		trackGoogleAnalyticsEvent("search", searchQuery, "");
	}

	public void trackShare(String platform, String url) {
		trackGoogleAnalyticsEvent("sharing", platform, url);
		trackEvent("sharing", Collections.singletonList(new Pair<String, String>("email", url)));
	}

	public void trackSettingsAction(String key) {
		trackEvent("activities", Collections.singletonList(new Pair<String, String>("settings", key)));
		trackGoogleAnalyticsEvent("activities", "settings", key);
	}

	public void trackSubscribeClickAction(String key) {
		trackEvent("activities", Collections.singletonList(new Pair<String, String>("subscribe_click", key)));
		trackGoogleAnalyticsEvent("activities", "subscribe_click", key);
	}

	public void trackPurchaseIdAction(String key) {
		trackEvent("activities", Collections.singletonList(new Pair<String, String>("purchase_id", key)));
		trackGoogleAnalyticsEvent("activities", "purchase_id", key);
	}

	/**
	 * Parameter keys are built from the action, so action "add" gives keys "add_id" and
	 * "add_title".
	 */
	public void trackFavorites(String action, Post post){
		trackGoogleAnalyticsEvent("favorites", action, post.getTitle());
		trackEvent("favorites", Arrays.asList(
				new Pair<String, String>(action + "_id", String.valueOf(post.getId())),
				new Pair<String, String>(action + "_title", post.getTitle())
				)
		);
	}

	/** Analytics event for the push notification open
	 * @param postId the post id associated to the notification open (if available)
	 * @param url The url associated to the notification open (if available)
	 */
	public void trackPushNotificationOpened(Integer postId, String url) {
		// The post id wins over the URL when both are present; with neither, the event is sent
		// with no parameters.
		if (postId != null) {
			trackGoogleAnalyticsEvent("notificationOpened", "notification_opened_with_post_id", postId.toString());
			trackEvent("notificationOpened", Collections.singletonList(new Pair<String, String>("post_id", postId.toString())));
		} else if(url != null){
			trackGoogleAnalyticsEvent("notificationOpened", "notification_opened_with_url", url);
			trackEvent("notificationOpened", Collections.singletonList(new Pair<String, String>("url", url)));
		} else {
			trackGoogleAnalyticsEvent("notificationOpened", "notification_opened", "");
			trackEvent("notificationOpened", null);
		}
	}

	public void trackAdClicked(AdFormat adFormat, AdPosition adPosition, final String adUnitId) {
		final String adPlatformName;
		final AdPlatform adPlatform = AdSettings.instance().getPlatform();
		// Any other platform, including null, throws before any event is logged.
		if (adPlatform == AdPlatform.GDFP) {
			adPlatformName = "gdfp";
		} else if (adPlatform == AdPlatform.ADMOB) {
			adPlatformName = "admob";
		} else if (adPlatform == AdPlatform.FACEBOOK) {
			adPlatformName = "facebook";
		} else {
			throw new IllegalArgumentException("Not registered ad name, ad name \"null\"");
		}

		trackEvent("ad_clicked",
				Arrays.asList(new Pair<String, String>("platform", adPlatformName),
						new Pair<String, String>("ad_type", adFormat.getStringRepresentation()),
						new Pair<String, String>("ad_position", adPosition.getStringRepresentation()),
						new Pair<String, String>("unit_id", adUnitId))
		);

		// The action joins the platform, format and position; for example, ADMOB, BANNER and
		// BANNER_HOMEPAGE_TOP give "admob`s_banner_clicked_in_homepage_top".
		trackGoogleAnalyticsEvent("ad_clicked", adPlatformName + "`s_" + adFormat.getStringRepresentation() + "_clicked_in_" + adPosition.getStringRepresentation(), adUnitId);
	}

	public static void activateAnalytics() {
		String google_tracking_id = "";

		// A NullPointerException from the config lookup is swallowed, so Google Analytics is still
		// set up with the initial id.
		try {
			google_tracking_id = Config.instance().getGoogleTrackingId();
		} catch (NullPointerException ignored) {}

		getTracker().setGoogleAnalytics(google_tracking_id);
		// Firebase has no id check; after this call, Firebase events are logged.
		getTracker().setFirebaseAnalytics();
	}

	private void trackScreenView(String title) {
		if(googleAnalyticsTracker != null) {
			// The screen name stays set on the tracker, so later hits from it carry this name too.
			googleAnalyticsTracker.setScreenName(title);
			googleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}
}
