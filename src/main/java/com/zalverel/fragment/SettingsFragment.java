/*
 * Builds the app's settings screen, showing or hiding each section and row from the app's
 * configuration, boolean resources and the login state. onViewCreated calls init, which reads the
 * config, wires every row to its handler and then registers a local receiver. Handlers reach out
 * to ad consent, billing, sharing, email, the store app, an alarm-driven restart and a sign-out
 * flow. The context and root view are cached by init and shared by all later handlers. Because of
 * that, nothing may run before init.
 */
package com.zalverel.fragment;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.activity.SubscriptionActivity;
import com.zalverel.application.AppPreferences;
import com.zalverel.application.AppResources;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.AdSettings;
import com.zalverel.config.AppSettings;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.SubscriptionSettings;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.config.type.LoginType;
import com.zalverel.dialog.TextSizeDialogFragment;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.Constants;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.OAuthException;
import com.zalverel.tools.PianoClient;
import com.zalverel.utils.LinkUtil;
import com.zalverel.utils.Utils;
import com.zalverel.views.PrivacySettingsWrapper;

import io.fabric.sdk.android.Fabric;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zalverel.android.racingbiz.R;

/**
 * Hosts the settings screen and handles every action the screen offers; the parent code creates it
 * through newInstance.
 */
public class SettingsFragment extends Fragment {

    /**
     * Consent state for the ad consent SDK. init fills it, and both the EEA visibility check and
     * the consent info update request use it.
     */
    private ConsentInformation consentInformation;
    /**
     * Set before consent info is requested, so the update callback can load the form and the
     * form's loaded callback can then show it.
     */
    private ConsentForm form;
    /**
     * Hidden until the billing callback in showSubscriptionManager decides its label and click
     * target.
     */
    private TextView subscribeManagerButton;
    private View subscribeManagerSeparator;
    /**
     * Only assigned when text size settings are shown. The text size dialog callback writes to it,
     * and that dialog can only be opened from the row that assigns it.
     */
    private TextView articleTextSize;

    /**
     * Cached by init from getContext(). Handlers use it after the view exists, so it must not be
     * read before init runs.
     */
    private Context context;
    /**
     * Root view of the fragment, cached by init. showPrivacyCategory, showTextSizeSettings and the
     * auth receiver look up their rows from it.
     */
    private View view;
    private AppSettings appSettings;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appSettings = AppSettings.instance();

        // If notifications are enabled, the push options are a child fragment placed into the
        // push_settings container. If not, the push heading and the app category separator are
        // hidden instead.
        if (appSettings.isNotificationsEnabled()) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.push_settings, new PushSettingsFragment());
            ft.commit();
        } else {
            view.findViewById(R.id.settings_push_category).setVisibility(View.GONE);
            view.findViewById(R.id.settings_app_category_separator).setVisibility(View.GONE);
        }
        // init must run before the receiver is registered, because init assigns the context field
        // that getInstance receives here.
        init(view);

        // Listens for auth state changes so the logout row can be shown or hidden without
        // rebuilding the screen.
        LocalBroadcastManager.getInstance(context).registerReceiver(updatingAuthState,
                new IntentFilter(Constants.UPDATED_AUTH_STATE_INTENT));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so a broadcast can no longer reach a
        // receiver whose view is gone.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updatingAuthState);
        if(getFragmentManager() != null) {
            // Looks up a SettingsFragment in the container with id settings in the parent manager
            // and removes it with a new transaction.
            SettingsFragment settingsFragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.settings);
            if(settingsFragment != null) {
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.remove(settingsFragment);
                trans.commit();
            }
        }
    }

    private void init(View v) {
        view = v;
        context = getContext();
        consentInformation = ConsentInformation.getInstance(context);

        LinearLayout contentPolicy = (LinearLayout) v.findViewById(R.id.content_policy);
        // The consent row is shown only when ads are set up (privacy policy URL and app id both
        // non-empty) and the consent SDK reports that the request comes from the EEA or that the
        // location is unknown. In every other case it is hidden.
        if (isAdEnabled() && consentInformation.isRequestLocationInEeaOrUnknown()) {
            contentPolicy.setVisibility(View.VISIBLE);

            contentPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleUserConsent();
                }
            });
        } else {
            contentPolicy.setVisibility(View.GONE);
        }

        // The version shown comes from a literal passed into the app_version string template, not
        // from the package info. sendEmail repeats the same literal in the feedback body.
        String versionTemplate = AppResources.getString(R.string.app_version, "1.8");
        TextView versionText = (TextView) v.findViewById(R.id.app_version);
        versionText.setText(versionTemplate);

        // The general section appears only when it is enabled and has at least one item. With an
        // empty list the heading stays as the layout sets it.
        if (appSettings.isGeneralEnabled() && appSettings.getGeneralItems().size() > 0) {
            v.findViewById(R.id.settings_general_category).setVisibility(View.VISIBLE);
            showGeneralCategory(v, appSettings.getGeneralItems());
        }
        if (AppResources.getBoolean(R.bool.show_privacy_settings)) {
            showPrivacyCategory();
        }

        if (AppResources.getBoolean(R.bool.show_text_size_settings)) {
            showTextSizeSettings();
        }

        // One colour, worked out from the brightness of the header colour, is applied to all five
        // section headings so they stay readable against the theme.
        int textColor = Utils.getHeaderColorBasedBrightness();
        TextView textAppCategory = (TextView) v.findViewById(R.id.settings_app_category);
        TextView textGeneralCategory = (TextView) v.findViewById(R.id.general_category_text);
        TextView privacyCategory = (TextView) v.findViewById(R.id.privacy_category_text);
        TextView pushCategory = (TextView) v.findViewById(R.id.settings_push_category);
        TextView textAbout = (TextView) v.findViewById(R.id.text_about);
        textAppCategory.setTextColor(textColor);
        textGeneralCategory.setTextColor(textColor);
        privacyCategory.setTextColor(textColor);
        pushCategory.setTextColor(textColor);
        textAbout.setTextColor(textColor);

        LinearLayout aboutLayout = (LinearLayout) v.findViewById(R.id.layout_about);
        aboutLayout.setVisibility(AppResources.getBoolean(R.bool.show_about) ?
                View.VISIBLE : View.GONE);

        LinearLayout aboutButton = (LinearLayout) v.findViewById(R.id.button_about);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String about = AppResources.getString(R.string.url_about);
                LinkUtil.openInBrowser(context, about);
            }
        });

        // The logout row is visible only when an authorization header exists. An empty string
        // means the user is not logged in.
        String authHeader = AuthorizeFunctions.getAuthorizationHeader();
        boolean isAuthorizationHeader = !authHeader.equals("");
        v.findViewById(R.id.logout_button).setVisibility(isAuthorizationHeader ? View.VISIBLE : View.GONE);

        String aboutText = AppSettings.instance().getCopyrightString();
        if (aboutText.length() > 0) {
            TextView btnCopyright = (TextView) v.findViewById(R.id.button_copyright);
            btnCopyright.setText(aboutText);
        } else {
            v.findViewById(R.id.button_copyright).setVisibility(View.GONE);
        }

        subscribeManagerButton = (TextView) v.findViewById(R.id.subscribe_manager_button);
        subscribeManagerSeparator = v.findViewById(R.id.subscribe_manager_separator);

        // The subscription row is considered only for subscription-type login while the user is
        // logged out. showSubscriptionManager then decides its label asynchronously from billing
        // data.
        if (LoginSettings.instance().getType() == LoginType.SUBSCRIPTION
                && AuthorizeFunctions.getAuthorizationHeader().equals("")) {
            showSubscriptionManager();
        }

        View shareAppButton = v.findViewById(R.id.share_app_button);
        shareAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareApp();
            }
        });

        // The email row stays hidden unless the config asks for a contact email. Only then does it
        // get a click handler.
        if (AppSettings.instance().isContactEmailShow()) {
            TextView sendEmailButton = (TextView) v.findViewById(R.id.email_us_button);
            sendEmailButton.setVisibility(View.VISIBLE);
            sendEmailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmail();
                }
            });
        }

        v.findViewById(R.id.rate_app_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingPrompt();
            }
        });
        v.findViewById(R.id.clear_app_data_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearApplicationData();
            }
        });
        v.findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginLogout();
            }
        });
    }

    /**
     * Adds one inflated row per navigation item to the general settings container, using the
     * item's label as its text. The row's click opens the link in the way the item specifies. A
     * null list adds no rows.
     */
    private void showGeneralCategory(View v, ArrayList<Navigation> items) {
        LinearLayout layoutSettings = (LinearLayout) v.findViewById(R.id.general_settings_view);
        // Hides the app category separator whenever the general section is built.
        v.findViewById(R.id.settings_app_category_separator).setVisibility(View.GONE);

        if (items != null) {
            for (final Navigation item : items) {
                // Inflated with attachToRoot false so the returned view is the row itself. It is
                // then added by hand and can take its own click listener.
                View settingsItem = LayoutInflater.from(context).inflate(R.layout.item_general_settings, layoutSettings, false);
                layoutSettings.addView(settingsItem);
                settingsItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NATIVE opens the link in the app's own browser screen with the label as
                        // its title. INTERNAL opens it in a custom tab and EXTERNAL in an outside
                        // browser. Any other method does nothing.
                        switch (item.getOpeningMethod()) {
                            case NATIVE:
                                LinkUtil.openInNativeBrowser(BaseApplication.getContext(), item.getLink(), item.getLabel());
                                break;
                            case INTERNAL:
                                LinkUtil.openInCustomTab(context, item.getLink());
                                break;
                            case EXTERNAL:
                                LinkUtil.openInBrowser(context, item.getLink());
                            default:
                                break;
                        }
                    }
                });
                TextView link = (TextView) settingsItem.findViewById(R.id.label);
                link.setText(item.getLabel());
            }
        }
    }

    /**
     * Shows the privacy section with three toggles: analytics, crash reporting and advertising.
     * Each toggle is preset from its stored preference, which defaults to true (enabled) if never
     * set. Each change is written back at once, with no confirm step.
     */
    private void showPrivacyCategory() {
        view.findViewById(R.id.settings_privacy_category).setVisibility(View.VISIBLE);

        PrivacySettingsWrapper privacyAnalytics = (PrivacySettingsWrapper) view.findViewById(R.id.privacy_control_analytics);
        privacyAnalytics.setChecked(AppPreferences.getValue(Constants.PRIVACY_ANALYTICS, true));
        privacyAnalytics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.putValue(Constants.PRIVACY_ANALYTICS, isChecked);
            }
        });

        PrivacySettingsWrapper privacyCrashlytics = (PrivacySettingsWrapper) view.findViewById(R.id.privacy_control_crashlytics);
        privacyCrashlytics.setChecked(AppPreferences.getValue(Constants.PRIVACY_CRASHLYTICS, true));
        privacyCrashlytics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.putValue(Constants.PRIVACY_CRASHLYTICS, isChecked);
            }
        });

        PrivacySettingsWrapper privacyAds = (PrivacySettingsWrapper) view.findViewById(R.id.privacy_control_ads);
        privacyAds.setChecked(AppPreferences.getValue(Constants.PRIVACY_ADVERTISING, true));
        privacyAds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.putValue(Constants.PRIVACY_ADVERTISING, isChecked);
            }
        });
    }

    /**
     * Shows the article text size row and its label. The stored preference holds a view id of the
     * dialog's size options, not a number, and defaults to the normal size id. An id that matches
     * none of the three cases leaves the label as the layout set it.
     */
    private void showTextSizeSettings() {
        view.findViewById(R.id.article_text_size_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.article_text_size_separator).setVisibility(View.VISIBLE);
        articleTextSize = (TextView) view.findViewById(R.id.article_text_size);
        switch (AppPreferences.getValue(Constants.ARTICLE_TEXT_SIZE, R.id.normal_size)) {
            case R.id.large_size:
                articleTextSize.setText(R.string.settings_article_text_sizes_large);
                break;
            case R.id.medium_size:
                articleTextSize.setText(R.string.settings_article_text_sizes_medium);
                break;
            case R.id.normal_size:
                articleTextSize.setText(R.string.settings_article_text_sizes_normal);
                break;
        }

        // The row opens the dialog. The dialog's callback updates the articleTextSize label set
        // just above, so this method must run before the dialog can be used.
        view.findViewById(R.id.article_text_size_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextSizeDialog();
            }
        });
    }

    /**
     * Starts the consent flow in this order: build the form, request consent info for the
     * publisher id, load the form on success, and show it once loaded. The method returns quietly
     * if the privacy policy URL or app id is empty.
     */
    private void handleAdMobConsent() {

        String privacyPolicyUrl = AdSettings.instance().getPrivacyPolicyUrl();
        String appPublisherId = AdSettings.instance().getAppId();
        if(privacyPolicyUrl.isEmpty() || appPublisherId.isEmpty()) {
            return;
        }
        // If the configured URL is malformed, the exception is printed and privacyUrl stays null
        // when it is passed to the form builder.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(privacyPolicyUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = createAdMobConsentForm(privacyUrl);

        String[] publisherIds = {appPublisherId};
        // The failure callback is empty, so if the consent info cannot be updated, no form appears
        // and the user sees nothing.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                form.load();
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
    }

    /**
     * Consent handling runs only for the AdMob platform. Clicks on the consent row with any other
     * platform do nothing.
     */
    private void handleUserConsent() {
        if (AdSettings.instance().getPlatform() == AdPlatform.ADMOB) {
            handleAdMobConsent();
        }
    }

    /**
     * Builds a form that offers personalized ads, non-personalized ads and an ad-free choice. Its
     * loaded callback shows it, which is the last step of the chain started in handleAdMobConsent.
     */
    private ConsentForm createAdMobConsentForm(URL privacyUrl) {
        return new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        if (form != null) {
                            form.show();
                        }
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
     * Same emptiness test as the early return in handleAdMobConsent. init uses it to decide
     * whether the consent row is shown at all.
     */
    private static boolean isAdEnabled() {
        String privacyPolicyUrl = AdSettings.instance().getPrivacyPolicyUrl();
        String appPublisherId = AdSettings.instance().getAppId();
        return !(privacyPolicyUrl.isEmpty() || appPublisherId.isEmpty());
    }

    /**
     * Records a share event and then opens the system share sheet with a plain-text store link.
     * The format joins its two arguments with an equals sign, giving a URL of the form
     * details?id=<package id>.
     */
    private void showShareApp() {
        EventsTracker.getTracker().trackSettingsAction("app_shared");
        String appLinkTemplate = String.format("%s=%s", "https://play.google.com/store/apps/details?id", "zalverel.android.racingbiz");
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // NEW_TASK makes the share chooser start in its own task, apart from the app's task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, appLinkTemplate);
        startActivity(intent);
    }

    /**
     * Opens the text size dialog with a transparent window background so the dialog's own layout
     * draws its shape. The callback receives the chosen option id and maps it to the same three
     * labels as showTextSizeSettings.
     */
    private void showTextSizeDialog() {
        TextSizeDialogFragment textSizeDialogFragment = new TextSizeDialogFragment(getActivity(), new TextSizeDialogFragment.OnChangeEventListener() {
            @Override
            public void changeEvent(int id) {
                switch (id) {
                    case R.id.large_size:
                        articleTextSize.setText(R.string.settings_article_text_sizes_large);
                        break;
                    case R.id.medium_size:
                        articleTextSize.setText(R.string.settings_article_text_sizes_medium);
                        break;
                    case R.id.normal_size:
                        articleTextSize.setText(R.string.settings_article_text_sizes_normal);
                        break;
                }
            }
        });
        textSizeDialogFragment.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textSizeDialogFragment.show();
    }

    /**
     * Records a feedback event and opens a mail app addressed to the configured contact. The
     * subject names the app, and the body leaves two blank lines for the user above a block of
     * device details.
     */
    private void sendEmail() {
        EventsTracker.getTracker().trackSettingsAction("sent_feedback");

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Total RAM as a short human-readable size, so a byte count becomes a value with a unit,
        // such as a few GB.
        String totalMemory = Formatter.formatShortFileSize(context, mi.totalMem);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Written as height x width in pixels, so a 1080 by 1920 portrait screen shows as
        // 1920x1080.
        String screenSize = metrics.heightPixels + "x" + metrics.widthPixels;
        String email = AppSettings.instance().getContactEmail();

        // ACTION_SENDTO with a mailto URI asks Android for email apps only, with the recipient
        // already filled in.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback on " + context.getApplicationInfo().loadLabel(context.getPackageManager()));
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n---\n\n" +
                "App name: " + context.getApplicationInfo().loadLabel(context.getPackageManager()) +
                "\nPackage name: " + context.getPackageName() +
                "\nDevice: " + Build.MODEL +
                "\nManufacturer: " + Build.MANUFACTURER +
                "\nApp version: 1.8" +
                "\nOS: " + Build.VERSION.RELEASE +
                "\nDevice language: " + Locale.getDefault().getDisplayLanguage() +
                "\nRAM (GB): " + totalMemory +
                "\nScreen size: " + screenSize);
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            // As for rating: the exception is logged only when Fabric was initialized.
            if (Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            Toast.makeText(context, getString(R.string.email_no_app), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Connects to billing and, once purchases are known, fills in and shows the subscription row.
     * The setup and service-connected callbacks do nothing, so the row stays hidden until
     * purchases are reported.
     */
    private void showSubscriptionManager() {
        new BillingManager(getActivity(),
                new BillingManager.BillingUpdatesListener() {
                    @Override
                    public void onBillingClientSetupFinished() {
                    }

                    @Override
                    public void onPurchasesUpdated(List<Purchase> purchases) {
                        MySharedPreferences shared = new MySharedPreferences(getContext());
                        // Saves the order ids from the reported purchases before the subscribed
                        // state is worked out.
                        shared.setPreferencesSubscriptionOrderIdsFromPurchases(purchases);
                        // Starts from the stored subscribed flag and sets it to true if any
                        // purchase SKU equals the configured purchase id. Once true it is never
                        // reset. It is held in a one-element array so the loop can change it while
                        // the click listener below still captures a final reference.
                        final boolean[] isSubscribed = {AuthorizeFunctions.isSubscribed()};
                        for (Purchase purchase : purchases) {
                            if (purchase.getSku().equals(AuthorizeFunctions.getPurchaseId()))
                                isSubscribed[0] = true;
                        }
                        String subscribeLinkText;
                        // A subscribed user sees the manage-subscription text; everyone else sees
                        // the subscribe text.
                        if (isSubscribed[0]) {
                            subscribeLinkText = SubscriptionSettings.instance().getManageSubscriptionLinkText();
                        } else {
                            subscribeLinkText = SubscriptionSettings.instance().getSubscribeLinkText();
                        }

                        subscribeManagerButton.setText(subscribeLinkText);
                        subscribeManagerButton.setVisibility(View.VISIBLE);
                        subscribeManagerSeparator.setVisibility(View.VISIBLE);
                        subscribeManagerButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = null;
                                // Subscribed users are sent to an external manage URL through
                                // ACTION_VIEW. Others open the in-app subscription screen.
                                if (isSubscribed[0]) {
                                    String url = AppResources.getString(R.string.navigation_view_subscribed_url);
                                    Uri uri = Uri.parse(url);
                                    intent = new Intent(Intent.ACTION_VIEW, uri);
                                } else {
                                    intent = new Intent(getContext(), SubscriptionActivity.class);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                },
                new BillingManager.ServiceConnectedListener() {
                    @Override
                    public void onServiceConnected() {
                    }
                });
    }


    /**
     * Records a rating event and opens the app's store page through a market URI built from the
     * package name. If no installed app can handle that URI, a toast tells the user.
     */
    private void showRatingPrompt() {
        EventsTracker.getTracker().trackSettingsAction("app_rated");

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // The exception goes to Crashlytics only if Fabric was set up, since the privacy
            // toggles can leave crash reporting off.
            if (Fabric.isInitialized()) {
                Crashlytics.logException(ex);
            }
            Toast.makeText(context, getString(R.string.rate_me_no_play_store), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records the event as soon as the confirm dialog opens, before the user chooses. Choosing yes
     * wipes preferences and cache and then restarts the app. Choosing no only closes the dialog.
     */
    private void clearApplicationData() {
        EventsTracker.getTracker().trackSettingsAction("app_data_cleared");

        AlertDialog.Builder confirmClearDataDialogBuilder = new AlertDialog.Builder(context);

        confirmClearDataDialogBuilder
                .setMessage(R.string.settings_confirm_dialog_title)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingsIntent = new Intent(BaseApplication.getContext(), SplashScreenActivity.class);
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // FLAG_ONE_SHOT means this pending intent can be sent only once, so the
                        // restart fires a single time.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(BaseApplication.getInstance().getBaseContext(), 0, settingsIntent, PendingIntent.FLAG_ONE_SHOT);
                        AlarmManager mgr = (AlarmManager) BaseApplication.getInstance().getBaseContext().getSystemService(Context.ALARM_SERVICE);
                        // The restart alarm is set 100 ms ahead and before the process exits. The
                        // system alarm therefore survives the process and starts the splash screen
                        // in a fresh task once the process is gone.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        // Preferences are cleared before the cache and before exit, so that on
                        // restart the app starts with preferences reset.
                        AppPreferences.clearSharedPreferences();

                        Utils.clearCacheData();

                        // finishAffinity closes this task's activities and System.exit(2) then
                        // ends the process, so no in-memory state carries over into the restarted
                        // app.
                        getActivity().finishAffinity();
                        System.exit(2);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alertDialog = confirmClearDataDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * With Piano enabled, sign-out goes to Piano first with the current auth header, and local
     * logout happens only after Piano reports success. On failure the callback is empty and the
     * user stays logged in. Without Piano, local logout runs at once.
     */
    private void loginLogout() {
        if (PianoClient.isEnabled()) {
            String header = AuthorizeFunctions.getAuthorizationHeader();
            PianoClient.instance().signOut(header, new PianoClient.OAuthCallback() {
                @Override
                public void onSuccess() {
                    logoutAndExit();
                }

                @Override
                public void onFailure(OAuthException e) {
                }
            });
        } else logoutAndExit();
    }

    /**
     * Clears local authorization and then restarts at the splash screen. The logout extra is set,
     * and NEW_TASK with CLEAR_TASK drops the back stack so no logged-in screen can be reached with
     * Back.
     */
    private void logoutAndExit() {
        AuthorizeFunctions.authorizationLogout();
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra(SplashScreenActivity.EXTRA_LOGOUT, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The transition animation is applied only while the fragment is still attached to an
        // activity.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
        }
    }


    /**
     * Shows the logout row when the user is authorized and hides it otherwise. It uses the view
     * cached by init, so it only works after init has run.
     */
    private final BroadcastReceiver updatingAuthState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            View view = SettingsFragment.this.view.findViewById(R.id.logout_button);
            view.setVisibility(AuthorizeFunctions.isAuthorized() ? View.VISIBLE : View.GONE);
            // Unregisters itself after the first broadcast, so only the first auth change after
            // the view is created updates the row.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(updatingAuthState);
        }
    };
}
