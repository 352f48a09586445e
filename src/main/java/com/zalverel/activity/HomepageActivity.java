package com.zalverel.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.AdSettings;
import com.zalverel.config.BottomNavigation;
import com.zalverel.config.Config;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.PostSettings;
import com.zalverel.config.model.Tab;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.LoginType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.config.type.TabType;
import com.zalverel.fragment.EndpointFragmentFactory;
import com.zalverel.fragment.NativeFragment;
import com.zalverel.fragment.SettingsFragment;
import com.zalverel.fragment.WebFragment;
import com.zalverel.fragment.WildcardFragment;
import com.zalverel.listener.ShakeSensorListener;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.push.OneSignalNotificationOpenedHandler;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tasks.ConfigLoadingTask;
import com.zalverel.tools.AdFunctions;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;
import com.onesignal.shortcutbadger.ShortcutBadger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import zalverel.android.racingbiz.R;

/**
 * Main application screen, hosting the configured navigation (drawer, bottom tabs or horizontal bar) and its
 * fragments.
 */

public class HomepageActivity extends DrawerFragmentActivity implements OneSignalNotificationOpenedHandler.OpenedFromPushListener, BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener, BottomNavigationView.OnNavigationItemSelectedListener {

	/**
	 * Intent key used for the URL opened from a push notification or deep link.
	 */
	public static String EXTRA_URL = "EXTRA_URL";
	/**
	 * Intent key used for marking opening Activity as from push.
	 */
	static String EXTRA_IS_FROM_PUSH = "EXTRA_IS_FROM_PUSH";

	/**
	 * Intent key used for one-signal sent post id.
	 */
	static String EXTRA_POST_ID = "EXTRA_POST_ID";
	/**
	 * Intent key used for marking opening Activity as from linking.
	 */
	static String EXTRA_IS_FROM_LINKING = "EXTRA_IS_FROM_LINKING";
	/**
	 * loadFromPush(true) starts the pushed screen with this code. onActivityResult treats a result
	 * with it as the signal to start config loading.
	 */
	private final static int PUSH_ON_APP_START_REQUEST_CODE = 0;

	private BillingManager mBillingManager;

	/**
	 * The value 1 is the menu id of the first tab added, matching the fragment shown at start.
	 */
	private int activeTabId = 1;
	private Fragment activeFragment = null;
	/**
	 * This holds one entry per tab menu item, in menu order. onNavigationItemSelected and the
	 * home-screen receiver rely on that order.
	 */
	private final List<NavigationItem> fragmentList = new ArrayList<>();
	private final FragmentManager fragmentManager = getSupportFragmentManager();
	private InterstitialAdsController adsController;
	private MenuItem itemSearch;
	private ImageView logo;
	private boolean isNotificationAvailable = false;
	private ConsentForm form;
	private AdPlace mBannerAd;
	private EventsTracker.AdPosition mBannerPosition;

	/**
	 * On an auth state change, the drawer is rebuilt for hamburger navigation and the banner is
	 * hidden.
	 */
	private final BroadcastReceiver updatingAuthState = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Config.instance().isHamburgerNavigationEnabled()) {
				setupNavigationDrawer();
			}
			// mBannerAd is assigned in onCreate before this receiver is registered, so it is set
			// when a broadcast arrives.
			mBannerAd.getAdContainer().setVisibility(View.GONE);
		}
	};
	private final BroadcastReceiver clickingHomeScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Config.instance().isTabbedNavigationEnabled()) {
				BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
				// This selects the first menu item, the tab of fragmentList's first entry.
				// setSelectedItemId then routes through onNavigationItemSelected as a normal tab
				// switch.
				navigation.setSelectedItemId(navigation.getMenu().getItem(0).getItemId());
			}
		}
	};

	/**
	 * Sets up the view, banner ad, navigation, consent handling and broadcast receivers.
	 *
	 * @param savedInstanceState Bundle to recreate previous activity state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both disables the enter transition.
		overridePendingTransition(0, 0);

		adsController = InterstitialAdsController.getInstance();
		mBillingManager = new BillingManager(this, this, this);

		// Allow network calls on the main thread
		StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(tp);

		ToolbarUtils.changeStatusBarColor(this);
		initializeView();

		// insertBannerAd runs here for the bottom and top positions (none when disabled), and
		// again from onConfigurationChanged.
		if (AdSettings.instance().getBannerPosition() == com.zalverel.config.type.AdPosition.BOTTOM) {
			mBannerPosition = EventsTracker.AdPosition.BANNER_HOMEPAGE_BOTTOM;
			RelativeLayout bottomAdContainer = (RelativeLayout) findViewById(R.id.bottom_ad);
			mBannerAd = new AdPlace(bottomAdContainer);
			insertBannerAd();
		} else {
			RelativeLayout topAdContainer = (RelativeLayout) findViewById(R.id.top_ad);
			mBannerPosition = EventsTracker.AdPosition.BANNER_HOMEPAGE_TOP;
			mBannerAd = new AdPlace(topAdContainer);
			if (AdSettings.instance().getBannerPosition() != com.zalverel.config.type.AdPosition.DISABLED)
				insertBannerAd();
		}

		// The banner AdPlace must exist before this point, because navigation, the receivers and
		// the tab listener all use mBannerAd.
		handleAllData();
		handleUserConsent();
		initializeDemoMode(savedInstanceState);

		OneSignalNotificationOpenedHandler.addListener(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(updatingAuthState,new IntentFilter("updated-auth-state"));
		LocalBroadcastManager.getInstance(this).registerReceiver(clickingHomeScreenReceiver,new IntentFilter("click_home_screen"));
		// When opened from a push with a post id or URL, config loading is deferred.
		// onActivityResult starts it once the screen opened for that push returns.
		if (!isNewScreenPush()) {
			startConfigLoading();
		}

		String rootUrl = AppResources.getString(R.string.root_url);
		// The cookie is set for the root URL only when the user is authorized.
		if (AuthorizeFunctions.isAuthorized())
			CookieManager.getInstance().setCookie(rootUrl, "vip-go-cb=1");

		// track the number of posts opened in the session, then reset the counter
		EventsTracker.getTracker().trackPostOpenCount(CommonFunctions.getPostsPerSession());
		CommonFunctions.resetPostsPerSession();

		// Deep links delivered at creation are handled here; later ones arrive through
		// onNewIntent.
		if (getIntent().hasExtra(EXTRA_IS_FROM_LINKING))
			handleDeepLinking(getIntent().getStringExtra(EXTRA_URL));
	}

	/**
	 * Switches to the fragment of the selected bottom navigation tab and updates banner and search visibility.
	 *
	 * @return True if the selected tab changed, false if it was already active.
	 */
	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {

		// Menu item ids start at 1 and follow fragmentList order, because each enabled tab adds
		// one entry to both, so id minus one is the list index.
		NavigationItem navigationItem = fragmentList.get(item.getItemId() - 1);

		// Reselecting the active tab returns before any transaction, so no fragment is hidden or
		// shown twice.
		if (activeTabId == item.getItemId())
			return false;

		activeTabId = item.getItemId();
		if (navigationItem.getType() == TabType.FAVORITES || navigationItem.getType() == TabType.SETTINGS) {
			mBannerAd.getAdContainer().setVisibility(View.GONE);
		} else {
			if (!AuthorizeFunctions.isAuthorized() && !AuthorizeFunctions.isSubscribed()) {
				mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
			}
		}

		if(navigationItem.getType() == TabType.SETTINGS) {
			itemSearch.setVisible(false);
			// Hide and show are done in one transaction, so exactly one tab fragment is visible.
			// activeFragment must always refer to a fragment already added in
			// initBottomNavigationBar.
			fragmentManager.beginTransaction()
					.hide(activeFragment)
					.show(navigationItem.getFragment())
					.commitAllowingStateLoss();
			activeFragment = navigationItem.getFragment();

		} else {
			itemSearch.setVisible(AppResources.getBoolean(R.bool.show_search));
			fragmentManager.beginTransaction()
					.hide(activeFragment)
					.show(navigationItem.getFragment())
					.commitAllowingStateLoss();
			activeFragment = navigationItem.getFragment();
		}
		return true;
	}

	/**
	 * Starts config loading when returning from a screen opened by a push notification at app start.
	 *
	 * @param requestCode Number in response to which this method was called.
	 * @param resultCode  Information on success of operation performed by called activity.
	 * @param data        Operation result in response.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code is left to the superclass.
		if (requestCode == PUSH_ON_APP_START_REQUEST_CODE)
			startConfigLoading();
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		adsController.destroyInterstitial();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updatingAuthState);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(clickingHomeScreenReceiver);
		OneSignalNotificationOpenedHandler.removeListener(this);
		if (mBillingManager != null) {
			mBillingManager.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Stores the opened push notification data in the intent so it is loaded on the next resume.
	 *
	 * @param postId Post id of opened push notification.
	 * @param url    URL of web post, if any.
	 */
	@Override
	public void onOpenedFromPush(int postId, String url) {
		// The data is kept on the intent and only consumed in onResume through loadFromPush. A
		// post id of 0 is treated as absent, matching the default read there.
		getIntent().putExtra(EXTRA_IS_FROM_PUSH, true);
		if (postId != 0)
			getIntent().putExtra(EXTRA_POST_ID, postId);
		if (url != null)
			getIntent().putExtra(EXTRA_URL, url);
		isNotificationAvailable = true;
	}

	/**
	 * Sets up the layout, toolbar, action bar and drawer of the activity.
	 */
	private void initializeView() {
		setContentView(R.layout.activity_homepage);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		logo = (ImageView) findViewById(R.id.actionbar_logo);

		// With hamburger navigation off, the drawer is locked closed so a swipe cannot open it.
		if (!Config.instance().isHamburgerNavigationEnabled()) {
			((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		logo = (ImageView) findViewById(R.id.actionbar_logo);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			actionBar.setDisplayShowTitleEnabled(false);

			if (Config.instance().isHamburgerNavigationEnabled()) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}

		}

		ToolbarUtils.setupActionBar(toolbar, Glide.with(this));
		ToolbarUtils.setBackgroundColor(this, toolbar);

		// The menu icon is tinted white on a dark toolbar and gray on a light one.
		if (actionBar != null && Config.instance().isHamburgerNavigationEnabled()) {
			Drawable menu = AppResources.getDrawable(R.drawable.ic_menu);
			if (!SettingsUtils.isActionBarTextDark()) {
				menu.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
				actionBar.setHomeAsUpIndicator(menu);
			} else {
				menu.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
				actionBar.setHomeAsUpIndicator(menu);
			}
		}
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	}

	private void handleAdMobConsent() {
		String url = AdSettings.instance().getPrivacyPolicyUrl();
		String publisherId = AdSettings.instance().getAppId();

		// Consent handling is skipped entirely when either the privacy policy URL or the publisher
		// id is empty.
		if (url.isEmpty() || publisherId.isEmpty()) return;

		// A malformed URL skips consent handling too, as the form builder needs a valid one.
		URL privacyUrl = null;
		try {
			privacyUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}
		// form is assigned before the status request, so onConsentInfoUpdated can load it.
		form = createAdMobConsentForm(privacyUrl);

		final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		String[] publisherIds = {publisherId};
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// User's consent status successfully updated. The form is shown only to users in
				// the EEA (or of unknown location) who have not chosen yet.
				if (consentStatus == ConsentStatus.UNKNOWN && consentInformation.isRequestLocationInEeaOrUnknown())
					form.load();
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// User's consent status failed to update.
			}
		});
	}

	private void handleUserConsent() {
		com.zalverel.config.type.AdPlatform adPlatform = AdSettings.instance().getPlatform();
		if (adPlatform == com.zalverel.config.type.AdPlatform.ADMOB) {
			handleAdMobConsent();
		}
	}

	private ConsentForm createAdMobConsentForm(URL privacyUrl) {
		return new ConsentForm.Builder(this, privacyUrl)
				.withListener(new ConsentFormListener() {
					@Override
					public void onConsentFormLoaded() {
						// Consent form loaded successfully.
						if (form != null) form.show();
					}

					@Override
					public void onConsentFormOpened() {
						// Consent form was displayed.
					}

					@Override
					public void onConsentFormClosed(
							ConsentStatus consentStatus, Boolean userPrefersAdFree) {
						// Consent form was closed.
					}

					@Override
					public void onConsentFormError(String errorDescription) {
						// Consent form error.
					}
				})
				.withPersonalizedAdsOption()
				.withNonPersonalizedAdsOption()
				.withAdFreeOption()
				.build();
	}


	/**
	 * Inserts the banner ad for users who are neither authorized nor subscribed, and sets how its visibility is updated
	 * once loading finishes.
	 */
	private void insertBannerAd() {
		// Authorized or subscribed users get no banner and no load listener.
		if (AuthorizeFunctions.isAuthorized() || AuthorizeFunctions.isSubscribed()) {
			return;
		}

		if(mBillingManager != null) {
			// Here the final banner visibility is left to the purchase query, which ends in
			// onPurchasesUpdated.
			AdPlace.FinishedLoadingListener listener = new AdPlace.FinishedLoadingListener() {
				@Override
				public void onFinish() {
					// The ad may finish loading after onDestroy has destroyed the billing manager.
					if(!mBillingManager.isDestroyed()) {
						mBillingManager.startServiceConnection(new Runnable() {
							@Override
							public void run() {
								mBillingManager.queryPurchases();
							}
						}, new Runnable() {
							@Override
							public void run() {
								mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
							}
						});
					}
				}
			};

			mBannerAd.setFinishedLoadingListener(listener);
		} else {
			mBannerAd.setFinishedLoadingListener(new AdPlace.FinishedLoadingListener() {
				@Override
				public void onFinish() {
					AdPlace.LoadStatus loadStatus = mBannerAd.getLoadStatus();
					// UNDETERMINED and FAIL both leave the container hidden.
					if (loadStatus == AdPlace.LoadStatus.UNDETERMINED || loadStatus == AdPlace.LoadStatus.FAIL) {
						mBannerAd.getAdContainer().setVisibility(View.GONE);
					} else {
						mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
					}
				}
			});
		}

		AdFunctions.insertAd(this, this, mBannerAd, mBannerPosition, false, null);
	}

	/**
	 * Shows the URL entering dialog in demo mode when no site URL is set.
	 *
	 * @param savedInstanceState Bundle used to restore activity after reboots and/or visits to other apps that removed it
	 *                           from memory.
	 */
	private static void initializeDemoMode(Bundle savedInstanceState) {
		// only on first creation, not when the activity is restored
		if (SettingsUtils.isInDemoModeButHasNoUrl() && savedInstanceState == null) {
			ShakeSensorListener.getShakeListener().showDialog(null);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	/**
	 * Clears the badge, refreshes the drawer and purchases, and loads pending push notification content.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ShortcutBadger.removeCount(BaseApplication.getContext()); // after opening the app remove badge indicator
		// The drawer is rebuilt only when returning from the background with hamburger navigation
		// enabled.
		if (BaseApplication.wasInBackground && Config.instance().isHamburgerNavigationEnabled())
			setupNavigationDrawer();


		if(mBillingManager != null) {
			mBillingManager.startServiceConnection(new Runnable() {
				@Override
				public void run() {
					mBillingManager.queryPurchases();
				}
			}, new Runnable() {
				@Override
				public void run() {
					removeSubscriptionMenuItem();
				}
			});
			mBillingManager.onResume();
		}

		// The flag is cleared before loading so a later resume does not open the same push content
		// again.
		if (isNotificationAvailable) {
			isNotificationAvailable = false;
			loadFromPush(false);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra(EXTRA_IS_FROM_LINKING))
			handleDeepLinking(intent.getStringExtra(EXTRA_URL));
	}

	/**
	 * Notifies the billing manager and the application that this activity was paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mBillingManager != null) {
			mBillingManager.onPause();
		}
		BaseApplication.activityPaused();
	}

	/**
	 * Closes all activities of the task with a transition animation.
	 */
	@Override
	@SuppressLint("PrivateResource")
	public void onBackPressed() {
		// Back closes every activity in the task instead of returning to an earlier screen.
		finishAffinity();
		overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The banner is re-inserted after every configuration change, subject to the same auth and
		// subscription checks.
		insertBannerAd();
	}

	/**
	 * Creates menus according to layout menu definitions.
	 *
	 * @param menu Menu class to populate with layout menu definitions.
	 * @return Always true, so the menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_homepage, menu);
		itemSearch = menu.findItem(R.id.action_search);
		// When search is disabled, the item is hidden and none of the search listeners are
		// attached.
		if (!AppResources.getBoolean(R.bool.show_search)) {
			itemSearch.setVisible(false);
			return true;
		}
		final SearchView searchView = (SearchView) itemSearch.getActionView();
		// The same gray colors are reapplied in each search listener below; keep all copies in
		// step if they change.
		if (SettingsUtils.isActionBarTextDark()) {
			((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.GRAY);
			((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.LTGRAY);
			((ImageView) searchView.findViewById(R.id.search_button)).setColorFilter(Color.GRAY);
			((ImageView) searchView.findViewById(R.id.search_close_btn)).setColorFilter(Color.GRAY);
		}
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchFor(query);
				// The query is cleared and the view iconified after each submit, so the next
				// search starts empty.
				searchView.setQuery("", false);
				searchView.setIconified(true);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (SettingsUtils.isActionBarTextDark()) {
					((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.GRAY);
					((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.LTGRAY);
					((ImageView) searchView.findViewById(R.id.search_button)).setColorFilter(Color.GRAY);
					((ImageView) searchView.findViewById(R.id.search_close_btn)).setColorFilter(Color.GRAY);
				}
				return false;
			}
		});
		searchView.findViewById(R.id.search_close_btn)
			.setOnGenericMotionListener(new View.OnGenericMotionListener() {
				@Override
				public boolean onGenericMotion(View v, MotionEvent event) {
					if (SettingsUtils.isActionBarTextDark()) {
						((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.GRAY);
						((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.LTGRAY);
						((ImageView) searchView.findViewById(R.id.search_button)).setColorFilter(Color.GRAY);
						((ImageView) searchView.findViewById(R.id.search_close_btn)).setColorFilter(Color.GRAY);
					}
					return false;
				}
			});
			searchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText searchPlate = ((EditText) findViewById(R.id.search_src_text));
					if (SettingsUtils.isActionBarTextDark()) {
						((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.GRAY);
						((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.LTGRAY);
						((ImageView) searchView.findViewById(R.id.search_button)).setColorFilter(Color.GRAY);
						((ImageView) searchView.findViewById(R.id.search_close_btn)).setColorFilter(Color.GRAY);
					}
					searchPlate.setText("");
					searchView.setQuery("", false);
					searchView.onActionViewCollapsed();
					itemSearch.collapseActionView();
					// The logo hidden when search opened is shown again on close.
					logo.setVisibility(View.VISIBLE);
				}
			});
			searchView.setOnSearchClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (logo != null)
						logo.setVisibility(View.GONE);
					if (SettingsUtils.isActionBarTextDark()) {
						((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.GRAY);
						((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.LTGRAY);
						((ImageView) searchView.findViewById(R.id.search_button)).setColorFilter(Color.GRAY);
						((ImageView) searchView.findViewById(R.id.search_close_btn)).setColorFilter(Color.GRAY);
					}
				}
			});
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {
					if (logo != null)
						logo.setVisibility(View.VISIBLE);
					return false;
				}
			});

		searchView.setQueryHint(AppResources.getString(R.string.msg_search));


		return true;
	}

	/**
	 * Goes to search results with query user entered.
	 *
	 * @param query Query user is searching for.
	 */
	private void searchFor(String query) {
		if (CommonFunctions.hasInternet()) {
			// Empty queries are ignored; without internet only a toast is shown.
			if (!query.equals("")) {
				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
				intent.putExtra(SearchActivity.EXTRA_SEARCH, query);
				startActivity(intent);
				overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
			}
		} else
			Toast.makeText(getApplicationContext(), AppResources.getString(R.string.error_internet), Toast.LENGTH_LONG).show();
	}

	/**
	 * Opens the navigation drawer when the home button is pressed.
	 *
	 * @param item MenuItem user chosen from the menu.
	 * @return True if action is performed, false otherwise.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (Config.instance().isHamburgerNavigationEnabled()) {
					drawerLayout.openDrawer(Gravity.START);
				}
				// The home press is consumed even when hamburger navigation is off.
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	} /* onOptionsItemSelected */

	@Override
	public void onPurchasesUpdated(List<Purchase> purchases) {
		MySharedPreferences sharedPrefs = new MySharedPreferences(this);
		sharedPrefs.setPreferencesSubscriptionOrderIdsFromPurchases(purchases);

		// Any purchase marks the user as subscribed, and the first purchase's SKU becomes the
		// stored purchase id.
		if(purchases.size() > 0) {
			AuthorizeFunctions.setSubscriptionStatus(true);
			AuthorizeFunctions.setPurchaseId(purchases.get(0).getSku());
		} else if(AuthorizeFunctions.isSubscribed()) {
			AuthorizeFunctions.setSubscriptionStatus(false);
			if (!AuthorizeFunctions.isAuthorized() && LoginSettings.instance().getType() != LoginType.DISABLED) {
				startActivity(new Intent(this, SplashScreenActivity.class));
				this.finish();
			} else {
				CommonFunctions.updatingLoadedPages();
			}
		}

		List<String> skuList = new ArrayList<>();
		// This queries the stored purchase id, which may be left from an earlier purchase when the
		// list is empty.
		skuList.add(AuthorizeFunctions.getPurchaseId());

		mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList,
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(int responseCode,
													 List<SkuDetails> skuDetailsList) {

						// Query purchase details was successful and skuDetailsList is not null.
						if (responseCode == BillingClient.BillingResponse.OK
								&& skuDetailsList != null) {

							boolean skuFound = false;
							boolean subscriptionAvailable = false;
							for (SkuDetails skuDetails : skuDetailsList) {
								String sku = skuDetails.getSku();
								if (sku.equals(AuthorizeFunctions.getPurchaseId())) {

									// The value starts from the stored subscription status and
									// becomes true if any current purchase has the stored SKU.
									subscriptionAvailable = AuthorizeFunctions.isSubscribed();

									for (Purchase purchase : purchases) {
										if (purchase.getSku().equals(AuthorizeFunctions.getPurchaseId())) {
											subscriptionAvailable = true;
										}
									}

									if(mBannerAd != null) {
										boolean showBannerAd = Utils.isTablet(BaseApplication.getContext()) ? AdSettings.instance().isTabletBannerAdShow() : AdSettings.instance().isPhoneBannerAdShow();
										// The banner is hidden only for subscribers whose
										// device-type setting disables it. For example, subscribed
										// with the phone banner setting false gives GONE, and the
										// same setting true gives VISIBLE.
										boolean hideBannerAd = subscriptionAvailable && !showBannerAd;
										int visibility = hideBannerAd ? View.GONE : View.VISIBLE;

										AdPlace.LoadStatus loadStatus = mBannerAd.getLoadStatus();
										// A banner that failed to load or has not loaded yet stays
										// hidden whatever the subscription state.
										if(loadStatus == AdPlace.LoadStatus.UNDETERMINED || loadStatus == AdPlace.LoadStatus.FAIL) {
											visibility = View.GONE;
										}

										if(visibility == View.VISIBLE) {
											mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
										} else {
											mBannerAd.getAdContainer().setVisibility(View.GONE);
										}
									}
									skuFound = true;
								}
							}

							// the purchased subscription is not offered anymore
							if(!skuFound) {
								// With no matching SKU in the response, the subscription menu
								// entry is removed and the banner container is shown without
								// checking load status.
								removeSubscriptionMenuItem();
								mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
							}
						}
					}

				});
	}

	/**
	 * Loads the post requested by push notification, with SplashScreenActivity as stack root, if AppState not loaded.
	 *
	 * @param forResult True if this Activity is starting for result or not.
	 */
	private void loadFromPush(boolean forResult) {
		// A post id takes precedence over a URL. The post id is removed from the intent after it
		// is read, while the URL stays. A push flag with neither one sends the user to the splash
		// screen and finishes this activity.
		if (getIntent().hasExtra(EXTRA_IS_FROM_PUSH)) {
			if (getIntent().hasExtra(EXTRA_POST_ID)) {
				int postId = getIntent().getIntExtra(EXTRA_POST_ID, 0);
				getIntent().removeExtra(EXTRA_POST_ID);
				// A post id of 0 opens nothing.
				if (postId != 0) {
					Intent resIntent = new Intent(HomepageActivity.this, ArticleActivity.class);
					resIntent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, postId);
					startActivityFromPush(forResult, resIntent);
					overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
				}
			} else if (getIntent().hasExtra(EXTRA_URL)) {
				Intent resIntent = new Intent(getApplicationContext(), WebActivity.class);
				resIntent.putExtra(WebActivity.EXTRA_URL, getIntent().getStringExtra(EXTRA_URL));
				resIntent.putExtra(WebActivity.EXTRA_TYPE, NavigationType.LINK);
				startActivityFromPush(forResult, resIntent);
				overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
			} else {
				startActivity(new Intent(this, SplashScreenActivity.class));
				finish();
			}
		}
	}

	private void initNavigation() {
		if (Config.instance().isTabbedNavigationEnabled()) {
			initBottomNavigationBar();
		} else if (!Config.instance().isTabbedNavigationEnabled() && Config.instance().isHorizontalNavigationEnabled()) {
			initHorizontalNavigationBar();
		} else {
			// Without tabbed or horizontal navigation, a single web fragment for the posts URL is
			// added under the tag "homescreen".
			String url = SettingsUtils.getWebPostsUrl();
			Fragment fragment = EndpointFragmentFactory.getFragment(NavigationType.LINK, url);
			fragmentManager
					.beginTransaction()
					.add(R.id.container, fragment, "homescreen")
					.commitAllowingStateLoss();
		}
	}

	private void initHorizontalNavigationBar() {
		Fragment fragment = new WildcardFragment();
		Bundle bundle = new Bundle();
		// The "horizontal" type argument is what WildcardFragment receives to render the
		// horizontal bar.
		bundle.putString("type", "horizontal");
		fragment.setArguments(bundle);

		fragmentManager
				.beginTransaction()
				.add(R.id.container, fragment, "horizontal")
				.commitAllowingStateLoss();
	}

	private void initBottomNavigationBar() {
		ArrayList<Tab> tabs = BottomNavigation.instance().getTabs();

		BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
		navigation.setVisibility(View.VISIBLE);
		navigation.setOnNavigationItemSelectedListener(this);
		Menu menu = navigation.getMenu();
		int menuItemId = 0;

		for (int i = 0; i < tabs.size(); i++) {
			final Tab tab = tabs.get(i);

			// Disabled tabs are skipped before the id increment, so menu ids stay contiguous. The
			// NavigationItem id, however, is the index in the full config list, disabled tabs
			// included.
			if (!tab.isEnabled()) {
				continue;
			}

			switch (tab.getType()) {
				case HOMESCREEN:
				case LINK:
				case LIST:
					fragmentList.add(new NavigationItem(
							i,
							tab.getType(),
							new WildcardFragment()
					));
					break;
				case SETTINGS:
					fragmentList.add(new NavigationItem(
							i,
							tab.getType(),
							new SettingsFragment()
					));
					break;
				case FAVORITES:
					if (PostSettings.instance().getType() == ListType.WEB) {
						String url = DatabaseFunctions.getFavoritesUrl(BaseApplication.getContext());
						WebFragment favoritesFragment = new WebFragment.Builder()
								.setUrl(url)
								.setType(NavigationType.FAVORITES)
								.build();

						fragmentList.add(new NavigationItem(
								i,
								tab.getType(),
								favoritesFragment
						));
					} else {
						NativeFragment nativeFavorites = new NativeFragment.Builder()
								.setPosts(DatabaseFunctions.getFavorites(BaseApplication.getInstance()))
								.setType(NavigationType.FAVORITES)
								.build();

						fragmentList.add(new NavigationItem(
								i,
								tab.getType(),
								nativeFavorites
						));

					}
					break;
				case SECTIONS:
					WebFragment fragment = new WebFragment.Builder()
							.setUrl(tab.getEndpointUrl())
							.setType(NavigationType.LINK)
							.build();

					fragmentList.add(new NavigationItem(
							i,
							tab.getType(),
							fragment
					));
					break;
			}

			// The id is incremented before menu.add so the first tab gets id 1;
			// onNavigationItemSelected subtracts one from it to index fragmentList.
			menuItemId++;
			try {
				menu.add(0, menuItemId, 0, tab.getLabel());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// BottomNavigationView throws IllegalArgumentException when asked to hold more
				// items than it supports. The tab just listed is dropped and no later tab is added.
				fragmentList.remove(fragmentList.size() - 1);
				break;
			}

			// The size is captured now so the async icon callback targets the item just added, not
			// whatever item is last when Glide finishes.
			final int menuSize = menu.size();

			Glide.with(this)
					.load(tab.getIconUrl())
					.asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(new SimpleTarget<Bitmap>(64, 64) {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							menu.getItem(menuSize - 1).setIcon(new BitmapDrawable(getResources(), resource));
						}
					});
		}

		// Only the first item, that of the first tab, is shown and becomes activeFragment. Every
		// other item is added hidden, and its tag is its fragmentList index as a string.
		boolean activeInitialized = false;
		for (int i = 0; i < fragmentList.size(); i++) {
			NavigationItem item = fragmentList.get(i);
			switch (item.getType()) {
				case LINK:
				case HOMESCREEN:
				case LIST:
					Bundle args = new Bundle();
					// tab_id is the tab's index in the config tab list, not its menu id.
					args.putInt("tab_id", item.getId());
					item.getFragment().setArguments(args);
					// falls through: every tab's screen is added the same way
				case SETTINGS:
				case FAVORITES:
				case SECTIONS:
					if (!activeInitialized) {
						fragmentManager
								.beginTransaction()
								.add(R.id.container, item.getFragment(), Integer.toString(i))
								.commitAllowingStateLoss();
						activeFragment = item.getFragment();
						activeInitialized = true;
					} else {
						fragmentManager
								.beginTransaction()
								.add(R.id.container, item.getFragment(), Integer.toString(i))
								.hide(item.getFragment())
								.commitAllowingStateLoss();
					}
					break;
			}
		}

		String activeIconColor = BottomNavigation.instance().getActiveIconColor();
		String inactiveIconColor = BottomNavigation.instance().getInactiveIconColor();
		String backgroundColor = BottomNavigation.instance().getBackgroundColor();

		navigation.setItemIconTintList(Utils.selectorForColor(activeIconColor, inactiveIconColor));
		navigation.setItemTextColor(Utils.selectorForColor(activeIconColor, inactiveIconColor));
		navigation.setBackgroundColor(Utils.safeParseColor(backgroundColor, Color.WHITE));

		// This uses the internal view hierarchy: child 0 is the menu view and each child of that
		// is an item view. The label padding is removed from the largeLabel view only.
		BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);

		for (int i = 0; i < menuView.getChildCount(); i++) {
			BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
			View textView = item.findViewById(R.id.largeLabel);
			if (textView instanceof TextView) {
				((TextView) textView).setPadding(0, 0, 0, 0);
			}
		}
	}

	private void removeSubscriptionMenuItem() {
		// navigationView is set in initializeView, which runs before any caller here.
		Menu mainNavigationMenu = navigationView.getMenu();
		mainNavigationMenu.removeItem(R.id.subscribe_navigation_menu_item);
	}

	/**
	 * Pairs a tab's index in the config tab list with its type and the fragment created for it.
	 */
	public static class NavigationItem {
		private final Integer id;
		private final TabType type;
		private final Fragment fragment;

		public Integer getId() {
			return id;
		}

		public TabType getType() {
			return type;
		}

		public Fragment getFragment() {
			return fragment;
		}

		NavigationItem(Integer id, TabType type, Fragment fragment) {
			this.id = id;
			this.type = type;
			this.fragment = fragment;
		}
	}

	/**
	 * Calls methods to setup/initialize the activity and loads push notification content (if necessary).
	 */
	private void handleAllData() {
		// The drawer is not built here when a content push opens a new screen straight away.
		if (!isNewScreenPush() && Config.instance().isHamburgerNavigationEnabled())
			setupNavigationDrawer();

		initNavigation();

		// This is passed true so the pushed screen returns a result and config loading starts
		// afterwards. onResume passes false because config is already loading by then.
		loadFromPush(true);

	} // handleAllData

	@Override
	public void onServiceConnected() {
		// Purchases are queried each time the billing service connects; the results arrive in
		// onPurchasesUpdated.
		mBillingManager.queryPurchases();
	}

	@Override
	public void onBillingClientSetupFinished() {
	}

	/**
	 * Starts activity from push, for result or not.
	 *
	 * @param forResult      True if this Activity is starting for result or not.
	 * @param startingIntent Intent which specifies the desired destination.
	 */
	private void startActivityFromPush(final boolean forResult, final Intent startingIntent) {
		if (forResult)
			startActivityForResult(startingIntent, PUSH_ON_APP_START_REQUEST_CODE);
		else
			startActivity(startingIntent);
	} // startActivityFromPush

	private void handleDeepLinking(String finalUrl) {
		// Null or empty links are ignored.
		if (finalUrl != null && !finalUrl.isEmpty()) {
			if (LinkUtil.isPage(finalUrl)) {
				int id = CommonFunctions.getID(finalUrl);
				// The page URL is the configured page base with the numeric id appended.
				String url = SettingsUtils.getPageUrl() + id;

				Intent intent = new Intent(BaseApplication.getContext(), PageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(PageActivity.EXTRA_ID, id);
				intent.putExtra(PageActivity.EXTRA_IS_FROM_MENU, false);
				intent.putExtra(PageActivity.EXTRA_URL, url);
				startActivity(intent);
			} else if (LinkUtil.isTag(finalUrl)) {
				LinkUtil.openInCustomTab(BaseApplication.getContext(), finalUrl);
			} else if (!finalUrl.endsWith("#")) {
				// The permalink lookup is a network call, so it runs on a new thread, and the
				// matching screen is started from that thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ZalverelAPI api = new ZalverelAPI();
						ZalverelAPI.permalinkResponse postFromUrlRetrofit = api.getPostFromUrlRetrofit(finalUrl, true, 0);
						// An unresolved permalink (null on any failure, or no type) opens nothing;
						// unknown types fall through to the default case.
						if (postFromUrlRetrofit == null || postFromUrlRetrofit.type == null)
							return;
						switch (postFromUrlRetrofit.type) {
							case "post":
								Intent intentArticlesList = new Intent(BaseApplication.getContext(), ArticleActivity.class);
								intentArticlesList.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, postFromUrlRetrofit.ID);
								startActivity(intentArticlesList);
								break;
							case "page":
								Intent intentPage = new Intent(BaseApplication.getContext(), WebActivity.class);
								intentPage.putExtra(WebActivity.EXTRA_TITLE, postFromUrlRetrofit.title);
								intentPage.putExtra(WebActivity.EXTRA_URL, finalUrl);
								startActivity(intentPage);
								break;
							case "category":
								Intent intentCategory = new Intent(BaseApplication.getContext(), WebActivity.class);
								intentCategory.putExtra(WebActivity.EXTRA_TITLE, postFromUrlRetrofit.title);
								intentCategory.putExtra(WebActivity.EXTRA_TYPE, NavigationType.CATEGORY.toString());
								// Categories open their category URL built from the returned ID,
								// not the original link.
								intentCategory.putExtra(WebActivity.EXTRA_URL, SettingsUtils.getCategoryUrl(postFromUrlRetrofit.ID));
								startActivity(intentCategory);
								break;
							default:
								break;
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Checks whether this activity was opened from a push notification carrying new screen content (post id or URL).
	 *
	 * @return True if Activity was opened from such a push, false otherwise.
	 */
	private boolean isNewScreenPush() {
		// This is true only with the push flag plus a post id or URL; the flag alone does not
		// count.
		return getIntent().hasExtra(EXTRA_IS_FROM_PUSH) && (getIntent().hasExtra(EXTRA_POST_ID) || getIntent().hasExtra(EXTRA_URL));
	} // isNewScreenPush

	/**
	 * Performs configuration loading logic in separate thread.
	 */
	private static void startConfigLoading() {
		// This runs on the thread pool executor, so config loading does not wait behind other
		// AsyncTasks on the default serial executor.
		new ConfigLoadingTask(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	} // startConfigLoading
}
