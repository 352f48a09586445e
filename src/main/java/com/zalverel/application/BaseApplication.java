/*
 * Application subclass that stores the application context and instance in static fields, runs
 * startup setup, and tracks a coarse lifecycle state through its own activity callbacks. Every
 * activity callback writes to the single shared stateOfLifeCycle, so with several activities it
 * reflects the latest event from any of them. onTrimMemory reads that state to set
 * wasInBackground, and activity creation and destruction clear it again.
 */
package com.zalverel.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.webkit.WebView;

import com.zalverel.android.racingbiz.BuildConfig;
import com.zalverel.config.Config;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.PianoClient;
import com.zalverel.tools.WebkitCookieManagerProxy;
import com.zalverel.utils.SdkInitializer;
import com.onesignal.shortcutbadger.ShortcutBadger;

import java.net.CookieHandler;
import java.net.CookiePolicy;

import zalverel.android.racingbiz.R;

public class BaseApplication extends MultiDexApplication
		implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

	private static BaseApplication instance;
	private static Context mContext;
	public static boolean wasInBackground;

	private static LifeCycle stateOfLifeCycle = LifeCycle.CREATE;


	public static LifeCycle getLifeCycle() {
		return stateOfLifeCycle;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return mContext;
	}

	public static boolean shouldDisableAllKindOfAds() {
		return AppResources.getBoolean(R.bool.disable_advertising);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before the setup below, because the welcome URL fallback goes through
		// AppResources, which reads this context.
		mContext = getApplicationContext();
		instance = this;
		registerActivityLifecycleCallbacks(this);

		PianoClient.initialize(this);

		// Uses the loaded Config value, otherwise the packaged resource string.
		final String welcomeScreenUrl = Config.isLoaded()
				? Config.instance().getWelcomeScreenUrl()
				: AppResources.getString(R.string.welcome_screen_url);

			MySharedPreferences mySharedPreferences = new MySharedPreferences(getApplicationContext());
			// The SDKs start here only when there is no welcome screen or the user has already
			// confirmed it, with the stored push preference passed in.
			if (welcomeScreenUrl.isEmpty() || mySharedPreferences.getPreferenceWelcomeScreenConfirmPressed()) {
				SdkInitializer.init(this, mySharedPreferences.getPreferencesPush());
			}
			ShortcutBadger.removeCount(mContext);

		// WebView remote debugging follows the build's DEBUG flag, which is false in this release
		// configuration.
		WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
		// Sets a cookie handler that accepts all cookies as the process-wide default for java.net
		// connections.
		WebkitCookieManagerProxy cookieManager = new WebkitCookieManagerProxy( CookiePolicy.ACCEPT_ALL );
		CookieHandler.setDefault(cookieManager);
	}

	@Override
	public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
		// Creating an activity counts as being in the foreground again.
		wasInBackground = false;
		stateOfLifeCycle = LifeCycle.CREATE;
	}

	@Override
	public void onActivityStarted(@NonNull Activity activity) {
		stateOfLifeCycle = LifeCycle.CREATE;
	}

	@Override
	public void onActivityResumed(@NonNull Activity activity) {
		stateOfLifeCycle = LifeCycle.RESUME;
	}

	@Override
	public void onActivityPaused(@NonNull Activity activity) {
		stateOfLifeCycle = LifeCycle.PAUSE;
	}

	@Override
	public void onActivityStopped(@NonNull Activity activity) {
		stateOfLifeCycle = LifeCycle.STOP;
	}

	@Override
	public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
	}

	@Override
	public void onActivityDestroyed(@NonNull Activity activity) {
		wasInBackground = false;
		stateOfLifeCycle = LifeCycle.DESTROY;
	}
  public static void activityResumed() {
	}
  public static void activityPaused() {
  }

	@Override
	public void onTrimMemory(int level) {
		// Marks the app as backgrounded at any trim level, but only when the last recorded event
		// was an activity stop.
		if (stateOfLifeCycle == LifeCycle.STOP) {
			wasInBackground = true;
		}
		super.onTrimMemory(level);
	}

	public enum LifeCycle {
		CREATE, START, RESUME, PAUSE, STOP, DESTROY
	}

}
