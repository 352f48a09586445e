/*
 * Routes the app at launch. It loads config if needed, shows a one-time welcome screen, applies
 * the configured login mode, and then starts HomepageActivity and finishes. handleLoginAction is
 * the single re-entry point and runs again after config loads, after the welcome or login screens
 * return OK, after an OAuth refresh, and after billing reports purchases. Push and deep-link data
 * are first stored as extras on this activity's own launch intent, and loadHomepage copies them
 * into the homepage intent. When offline with no config loaded, an error layout with a retry
 * button replaces the spinner.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.billingclient.api.Purchase;
import com.zalverel.application.AppPreferences;
import com.zalverel.config.Config;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.type.LoginType;
import com.zalverel.interfaces.AllDataLoadingCallback;
import com.zalverel.push.NotificationManager;
import com.zalverel.push.OneSignalNotificationOpenedHandler;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tasks.ConfigLoadingTask;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.OAuthException;
import com.zalverel.tools.PianoClient;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;
import com.zalverel.utils.Utils;

import java.util.List;

import zalverel.android.racingbiz.R;

public class SplashScreenActivity extends BaseFragmentActivity implements
        OneSignalNotificationOpenedHandler.OpenedFromPushListener, BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener {

    /**
     * A new intent carrying this extra as true logs the user out in onNewIntent.
     */
    public static final String EXTRA_LOGOUT = "LOGOUT";
    /**
     * Because handleLoginAction can run many times, this flag makes showLoginActivity start the
     * login screen at most once per activity instance.
     */
    private boolean isLoginShowed = false;

    private RelativeLayout layoutError;
    private Button retryConnection;
    private ProgressBar progress;
    /**
     * Created on the first unsubscribed pass in SUBSCRIPTION mode. Its purchase callback reruns
     * handleLoginAction, and because the manager is then non-null, that pass opens the login
     * screen.
     */
    private BillingManager billingManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.splashscreen_with_progress);

        final ImageView splashImageView = (ImageView) findViewById(R.id.splash_image);
        splashImageView.setImageResource(R.drawable.splash);

        try {
            // Push-open callbacks are registered, and pending push data copied, only when the
            // manifest meta-data holds a non-empty onesignal_app_id.
            ApplicationInfo ai = getBaseContext().getPackageManager().getApplicationInfo(getBaseContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String appId = (String) bundle.get("onesignal_app_id");
            if (appId != null && !appId.isEmpty()) {
                NotificationManager.setNotificationOpenedListener(SplashScreenActivity.this);
                addOneSignalParamsToIntent();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Appetizer plugin URL passed with the launch intent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An absent URL defaults to an empty string and changes nothing. A non-empty URL
            // clears the cache and is saved under the "appetizer_url" preference.
            String appetizerUrl = bundle.getString("plugin_url", "");
            if (appetizerUrl.length() > 0) {
                Utils.cleanCache();
                AppPreferences.putValue("appetizer_url", appetizerUrl);
            }
        }

        layoutError = (RelativeLayout) findViewById(R.id.layout_error);
        retryConnection = (Button) findViewById(R.id.btn_retry_connection);
        progress = (ProgressBar) findViewById(R.id.splash_progress);

        // The spinner color comes from a string resource, with white as the fallback, and is
        // applied in MULTIPLY mode.
        progress.getIndeterminateDrawable().setColorFilter(Utils.safeParseColor(getBaseContext().getString(R.string.splash_screen_spinner_color),
                getResources().getColor(R.color.white)), PorterDuff.Mode.MULTIPLY);

        // The error screen needs both conditions, so with config already loaded the flow goes on
        // even without internet.
        if (!CommonFunctions.hasInternet() && !Config.isLoaded()) {
            showConnectionErrorMessage();
        } else {
            handleLoginAction();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener on destroy, pairing with the registration in onCreate.
        OneSignalNotificationOpenedHandler.removeListener(this);
    }

    @Override
    public void onOpenedFromPush(int id, String url) {
        // Mark the launch as coming from a push notification, with the pushed post id or URL.
        getIntent().putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
        // An id of 0 and a null URL mean the value is absent, so no extra is added. loadHomepage
        // later reads these extras.
        if (id != 0)
            getIntent().putExtra(HomepageActivity.EXTRA_POST_ID, id);
        if (url != null)
            getIntent().putExtra(HomepageActivity.EXTRA_URL, url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the login screen from showLoginActivity, and an OK status goes straight to
        // the homepage. Request 2 is the welcome screen, and OK reruns the whole routing.
        if (requestCode == 0
                && data != null
                && data.getStringExtra("status").equals("OK")) {
            loadHomepage();
        }

        if (requestCode == 2
                && data != null
                && data.getStringExtra("status").equals("OK")) {
            handleLoginAction();
        }
    }

    private void showConnectionErrorMessage() {
        progress.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        retryConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does something only once internet is back. Otherwise the error layout
                // stays.
                if (CommonFunctions.hasInternet()) {
                    handleLoginAction();
                    progress.setVisibility(View.VISIBLE);
                    layoutError.setVisibility(View.GONE);
                }
            }
        });
    }

    private boolean handleWelcomeScreen() {
        boolean handled;
        String welcomeScreenUrl = Config.instance().getWelcomeScreenUrl();
        MySharedPreferences prefs = new MySharedPreferences(getBaseContext());

        // Needs a non-empty welcome URL and no saved confirm preference. Returning true stops
        // handleLoginAction until result code 2 arrives.
        if (!welcomeScreenUrl.isEmpty() && !prefs.getPreferenceWelcomeScreenConfirmPressed()) {
            Intent intent = new Intent(getApplicationContext(), WelcomeScreenActivity.class);
            intent.putExtra(WelcomeScreenActivity.WELCOME_SCREEN_URL_EXTRA, welcomeScreenUrl);
            startActivityForResult(intent, 2);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    private void handleLoginAction() {

        // Config must be loaded first, and loadConfig reruns this method only from its success
        // callback.
        if (!Config.isLoaded()) {
            loadConfig();
            return;
        }

        if (handleWelcomeScreen()) {
            return;
        }

        // LOGIN needs authorization. OAUTH also refreshes an expired token and then reruns.
        // SUBSCRIPTION accepts either authorization or a subscription. For example, an
        // unsubscribed user's first pass only creates the BillingManager, and the pass after the
        // purchases callback opens login.
        LoginType loginType = LoginSettings.instance().getType();

        if (loginType == LoginType.DISABLED) {
            loadHomepage();
        }
        boolean isAuthorized = AuthorizeFunctions.isAuthorized();

        if (loginType == LoginType.OAUTH) {
            boolean isExpired = AuthorizeFunctions.isTokenExpired();
            if (isAuthorized && isExpired) {
                refreshOAuthToken();
            } else {
                if (isAuthorized) {
                    loadHomepage();
                } else {
                    showLoginActivity();
                }
            }
        }

        if (loginType == LoginType.LOGIN) {
            if (isAuthorized) {
                loadHomepage();
            } else {
                showLoginActivity();
            }

        }
        if (loginType == LoginType.SUBSCRIPTION) {
            if (isAuthorized || AuthorizeFunctions.isSubscribed()) {
                loadHomepage();
            } else {
                if (billingManager == null) {
                    billingManager = new BillingManager(this, this, this);
                } else {
                    showLoginActivity();
                }
            }
        }

        // Reached on every pass that is not stopped early, including passes that opened login or
        // started a token refresh.
        InterstitialAdsController.getInstance().loadInterstitial();
    }

    private void loadHomepage() {
        Intent homepageIntent = new Intent(getApplicationContext(), HomepageActivity.class);
        homepageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // A launch data URI is forwarded as EXTRA_URL with EXTRA_IS_FROM_LINKING set.
        Intent open = getIntent();
        if (open.getData() != null) {
            homepageIntent.putExtra(HomepageActivity.EXTRA_IS_FROM_LINKING, true);
            homepageIntent.putExtra(HomepageActivity.EXTRA_URL, open.getData().toString());
        }

        // An intent with a "google.message_id" extra is treated as a push launch.
        if (getIntent().hasExtra("google.message_id")) {
            getIntent().putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
        }

        // The push URL is written after the deep-link URL, so when both are present the push URL
        // wins. finish() then takes this screen off the back stack.
        if (getIntent().hasExtra(HomepageActivity.EXTRA_IS_FROM_PUSH)) {
            if (getIntent().hasExtra(HomepageActivity.EXTRA_POST_ID)) {
                homepageIntent.putExtra(HomepageActivity.EXTRA_POST_ID, getIntent().getIntExtra(HomepageActivity.EXTRA_POST_ID, 0));
            }
            if (getIntent().hasExtra(HomepageActivity.EXTRA_URL)) {
                homepageIntent.putExtra(HomepageActivity.EXTRA_URL, getIntent().getStringExtra(HomepageActivity.EXTRA_URL));
            }
            homepageIntent.putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
        }

        startActivity(homepageIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(EXTRA_LOGOUT, false)) {
            AuthorizeFunctions.authorizationLogout();
        }
    }

    /**
     * Puts the post id and URL of an opened OneSignal notification into the launch intent
     * and resets them in the handler.
     */
    private void addOneSignalParamsToIntent() {
        // A post id counts only when it is above zero. Both values are reset afterwards, so a
        // later launch does not reuse them.
        if (OneSignalNotificationOpenedHandler.getPostId() > 0) {
            getIntent().putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
            getIntent().putExtra(HomepageActivity.EXTRA_POST_ID, OneSignalNotificationOpenedHandler.getPostId());
        }
        if (OneSignalNotificationOpenedHandler.getPostUrl() != null) {
            getIntent().putExtra(HomepageActivity.EXTRA_IS_FROM_PUSH, true);
            getIntent().putExtra(HomepageActivity.EXTRA_URL, OneSignalNotificationOpenedHandler.getPostUrl());
        }

        OneSignalNotificationOpenedHandler.postIdToDefaultValue();
        OneSignalNotificationOpenedHandler.postUrlToDefaultValue();
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // A non-empty list marks the user subscribed and stores the first purchase's SKU. An empty
        // list clears the status. Either way routing runs again.
        if (purchases.size() > 0) {
            AuthorizeFunctions.setSubscriptionStatus(true);
            AuthorizeFunctions.setPurchaseId(purchases.get(0).getSku());
        } else {
            AuthorizeFunctions.setSubscriptionStatus(false);
        }
        handleLoginAction();
    }

    private void showLoginActivity() {
        if (isLoginShowed) {
            return;
        }
        isLoginShowed = true;

        Intent intent;

        // With Piano enabled the OAuth screen is used, otherwise the plain login screen. Both use
        // request code 0.
        if (PianoClient.isEnabled()) {
            intent = new Intent(this, OAuthActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivityForResult(intent, 0);
    }

    @Override
    public void onBillingClientSetupFinished() {
    }

    @Override
    public void onServiceConnected() {

    }

    private void loadConfig() {
        ConfigLoadingTask task = new ConfigLoadingTask(new AllDataLoadingCallback() {
            @Override
            public void onLoadedSuccessfully() {
                handleLoginAction();
            }
        });
        // Runs on the thread pool executor, so other AsyncTasks do not make it wait behind them in
        // a queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void refreshOAuthToken() {
        AuthorizeFunctions.refreshToken(new PianoClient.RefreshTokenCallback() {

            @Override
            public void onSuccess(String authorizationHeader, String refreshToken, Integer expiresIn) {
                // On success the new header, refresh token and expiry are stored before routing
                // runs again.
                AuthorizeFunctions.setAuthorizationHeader(authorizationHeader);
                AuthorizeFunctions.setRefreshToken(refreshToken);
                AuthorizeFunctions.setTokenExpireTime(expiresIn);
                handleLoginAction();
            }

            @Override
            public void onFailure(OAuthException oAuthException) {
                // On failure the header and refresh token are cleared, but the expiry time is left
                // as it was, before routing runs again.
                AuthorizeFunctions.setAuthorizationHeader("");
                AuthorizeFunctions.setRefreshToken("");
                handleLoginAction();
            }
        });
    }
}
