/*
 * Shows a content page in a WebView inside a drawer activity. onCreate copies the shared
 * navigation menu into the drawer, configures the WebView, and then resolves which page to show.
 * Opened from the menu, the page is looked up by id in the local pages table. Otherwise the page
 * tree is searched, and the URL extra is loaded directly when nothing matches. A resolved page is
 * fetched by LoadPageData off the main thread and rendered against the root URL. Its children are
 * listed, and each one opens a new instance of this activity. Last, an interstitial ad is shown
 * unless the subscription check decides against it.
 */
package com.zalverel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.crashlytics.android.Crashlytics;
import com.zalverel.adapter.PageChildAdapter;
import com.zalverel.application.AppResources;
import com.zalverel.config.AdSettings;
import com.zalverel.config.Config;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.type.LoginType;
import com.zalverel.listener.ImageSaveListener;
import com.zalverel.object.Page;
import com.zalverel.sqlite.PagesTable;
import com.zalverel.subscription.BillingManager;
import com.zalverel.subscription.ShowInterstitialOnFailRunnable;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.LinearListView;
import com.zalverel.webview.MLWebView;
import com.zalverel.webview.ZalverelChromeClient;
import com.zalverel.webview.interfaces.ArticleJavascriptInterface;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import zalverel.android.racingbiz.R;

public class PageActivity extends DrawerFragmentActivity {
    /**
     * The extra defaults to true when missing, so a caller must pass false explicitly to reach the
     * URL path.
     */
    public static String EXTRA_IS_FROM_MENU = "EXTRA_IS_FROM_MENU";
    public static String EXTRA_ID = "EXTRA_ID";
    /**
     * This is read only when EXTRA_IS_FROM_MENU is false and EXTRA_ID is also present.
     */
    public static String EXTRA_URL = "EXTRA_URL";

    private RelativeLayout layout_error;
    private Button btn_retry_connection;
    private MLWebView webview_page;
    private Page page;
    private LinearListView children;
    /**
     * Copied from the config once in onCreate and used later by LoadPageData to decide whether
     * children are listed.
     */
    private boolean showChildren;
    private InterstitialAdsController adsController;
    /**
     * Created only for the subscription login type and null for every other type, which is why
     * onDestroy checks it.
     */
    private BillingManager mBillingManager;

    @Override
    protected void onResume() {
        super.onResume();
        webview_page.clearFocus();
        // Passes the activity's resume and pause on to the WebView so its page processing stops
        // and starts with the screen.
        webview_page.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webview_page.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_page);
        adsController = InterstitialAdsController.getInstance();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // When hamburger navigation is off, the drawer is locked closed so a swipe cannot open it,
        // while the layout stays the same.
        if (!Config.instance().isHamburgerNavigationEnabled()) {
            DrawerLayout mDrawer = findViewById(R.id.drawer_layout);
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        Menu navigationMenu;
        navigationView = findViewById(R.id.navigationView);
        navigationMenu = navigationView.getMenu();
        // Utils.menu is a shared static menu. When it is set, the drawer menu is rebuilt item by
        // item with the same group, id, order, title and intent. When it is null, the layout's own
        // menu stays.
        if (Utils.menu != null) {
            navigationMenu.clear();
            for (int i = 0; i < Utils.menu.size(); i++) {
                MenuItem item = Utils.menu.getItem(i);
                navigationMenu.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle()).setIntent(item.getIntent());
            }
        }
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        ToolbarUtils.setBackgroundColor(this, toolbar);

        webview_page = findViewById(R.id.txt_page);
        webview_page.setup(this, null);
        webview_page.setWebChromeClient(new ZalverelChromeClient(this, webview_page));
        webview_page.setDrawingCacheEnabled(true);
        webview_page.setHorizontalScrollBarEnabled(false);
        webview_page.setHorizontalScrollBarEnabled(false);
        webview_page.getSettings().setSupportMultipleWindows(false);
        webview_page.getSettings().setLoadWithOverviewMode(true);
        webview_page.getSettings().setUseWideViewPort(true);
        webview_page.setImageTouchListener(new ImageSaveListener(this, webview_page));
        webview_page.getSettings().setJavaScriptEnabled(true);
        // Because JavaScript is enabled, scripts in the loaded page can call this interface under
        // INTERFACE_NAME. It is given an empty list.
        webview_page.addJavascriptInterface(new ArticleJavascriptInterface(this, new ArrayList<>(), webview_page), ArticleJavascriptInterface.INTERFACE_NAME);
        webview_page.getSettings().setAllowContentAccess(true);
        // The mixed-content setting exists only from API 21. NEVER_ALLOW stops a secure page from
        // loading insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview_page.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webview_page.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview_page.getSettings().setDomStorageEnabled(true);
        webview_page.getSettings().setBlockNetworkImage(false);
        webview_page.getSettings().setBlockNetworkLoads(false);
        webview_page.getSettings().setLoadsImagesAutomatically(true);
        webview_page.getSettings().setJavaScriptEnabled(true);
        webview_page.getSettings().setSupportMultipleWindows(false);
        webview_page.getSettings().setLoadWithOverviewMode(true);
        webview_page.getSettings().setUseWideViewPort(true);
        webview_page.getSettings().setAllowContentAccess(true);
        webview_page.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview_page.getSettings().setDomStorageEnabled(true);
        webview_page.getSettings().setBlockNetworkImage(false);
        webview_page.getSettings().setBlockNetworkLoads(false);
        webview_page.getSettings().setLoadsImagesAutomatically(true);

        layout_error = findViewById(R.id.layout_error);
        btn_retry_connection = findViewById(R.id.btn_retry_connection);
        children = findViewById(R.id.childList);

        showChildren = Config.instance().isHierarchicalPagesEnabled();
        // Defaults to true, so an intent carrying only EXTRA_ID takes the table lookup by id.
        boolean is_from_menu = getIntent().getBooleanExtra(EXTRA_IS_FROM_MENU, true);

        // Falls back to 0 when the extra is missing.
        int page_id = getIntent().getIntExtra(EXTRA_ID, 0);
        // The static close() is called after each query, so every lookup opens and closes the
        // table around a single call.
        if (is_from_menu) {
            PagesTable pagesTable = new PagesTable();
            pagesTable.open();
            page = pagesTable.getById(page_id);
            PagesTable.close();
        } else if (getIntent().hasExtra(EXTRA_ID)) {
            String link = getIntent().getStringExtra(EXTRA_URL);
            if (showChildren) {
                PagesTable pagesTable = new PagesTable();
                pagesTable.open();
                List<Page> allPages = pagesTable.getAll();
                PagesTable.close();
                // Searches the whole tree, children included, because a child page's id may not be
                // at the top level. If there is no match the raw link is loaded instead.
                page = allPages == null ? null : getPage(page_id, allPages);

                if (page == null) {
                    this.webview_page.loadUrl(link);
                }
            } else {
                page = null;
                this.webview_page.loadUrl(link);
            }
        }

        // Children stay hidden until LoadPageData finds some, so pages loaded straight from a URL
        // never show the list.
        children.setVisibility(View.GONE);
        // Only a resolved Page is fetched and rendered here; a URL loaded directly is already on
        // its way in the WebView.
        if (page != null) {
            new LoadPageData().execute();
        }
        if (AppResources.getBoolean(R.bool.show_page_titles) && page != null) ToolbarUtils.setTitle(toolbar, page.getTitle());
        // Runs on every path, whether or not a page or URL was loaded.
        handleShowingInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // The billing connection is released before super.onDestroy. It exists only when the
        // subscription path created it.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * Depth-first search: each page is checked first, then its children are searched before moving
     * on to the next sibling, so the first match in that order wins. For example, with [A(1,
     * children [C(3)]), B(3)], searching for 3 returns C. Children are searched only when
     * hierarchical pages are enabled.
     */
    private static Page getPage(int id, List<Page> pages) {
        for (int i = 0; i < pages.size(); i++) {
            Page p = pages.get(i);
            if (p.id == id) return p;
            else if (Config.instance().isHierarchicalPagesEnabled() && p.list_children != null && p.list_children.size() != 0) {
                Page pp = getPage(id, p.list_children);
                if (pp != null) return pp;
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * The class is non-static so the task can read page and the views of the enclosing activity;
     * the annotation silences lint about that reference.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadPageData extends AsyncTask<Void, Void, Void> {

        String data = null;
        String url = page.getMl_link();
        String[] array_url = url.split("\\?");
        final StringBuffer buffer = new StringBuffer(array_url[0]);
        String[] url_params = array_url[1].split("=");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                buffer.append("?").append(url_params[0]).append("=").append(URLEncoder.encode(url_params[1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Java requires every runtime to support UTF-8, so this branch is not expected to
                // run. It reports to Crashlytics only when Fabric is initialized.
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }
                e.printStackTrace();
            }

            // This runs on the background thread. A null result is how a failed fetch reaches
            // onPostExecute.
            data = DatabaseFunctions.getPageContent(page, buffer.toString());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the error layout appears. Retry checks connectivity first, then hides the
            // error and starts a fresh task, because an AsyncTask instance can execute only once.
            // When offline, retry shows a toast and leaves the error in place.
            if (data == null) {
                layout_error.setVisibility(View.VISIBLE);
                btn_retry_connection.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (CommonFunctions.hasInternet()) {
                            layout_error.setVisibility(View.GONE);
                            new LoadPageData().execute();
                        } else {
                            Toast.makeText(getApplicationContext(), AppResources.getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                // Using the site root as the base URL lets relative links and resources in the
                // HTML resolve against the site.
                webview_page.loadDataWithBaseURL(SettingsUtils.getRootUrl(), data, "text/html", "utf-8", "");
            }

            // Children are listed even after a failed fetch. Each click passes only EXTRA_ID, so
            // the new instance takes the from-menu lookup by id.
            if (showChildren && page.list_children.size() > 0) {
                PageChildAdapter adapter = new PageChildAdapter(PageActivity.this, R.layout.item_page_child, page.list_children);
                children.setAdapter(adapter);

                children.setItemClickListener(new LinearListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, long id) {
                        int id_page = page.list_children.get(position).id;
                        Intent intent = new Intent(PageActivity.this, PageActivity.class);
                        intent.putExtra(PageActivity.EXTRA_ID, id_page);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
                    }
                });
                children.setVisibility(View.VISIBLE);
            }
            // Tracks the unencoded ml_link, and does so on success and on failure alike.
            EventsTracker.getTracker().trackPageOpen(url);
        }

    }

    /**
     * Method handles showing of Ad activity
     */
    private void handleShowingInterstitialAd(){
        // For subscription logins the ad decision waits for the billing results; every other login
        // type shows the ad straight away.
        if(LoginSettings.instance().getType() == LoginType.SUBSCRIPTION) {
            mBillingManager = new BillingManager(PageActivity.this, new BillingManager.BillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished() {
                }

                @Override
                public void onPurchasesUpdated(List<Purchase> purchases) {
                    // The order ids from the reported purchases are saved before subscription
                    // status is judged.
                    new MySharedPreferences(PageActivity.this).setPreferencesSubscriptionOrderIdsFromPurchases(purchases);

                    // Starts from the stored status. Any purchase whose SKU equals the stored
                    // purchase id also counts as subscribed.
                    boolean isSubscribed = AuthorizeFunctions.isSubscribed();
                    for (Purchase purchase : purchases) {
                        if (purchase.getSku().equals(AuthorizeFunctions.getPurchaseId()))
                            isSubscribed = true;
                    }
                    boolean showAd = AdSettings.instance().isInterstitialAdShow();
                    // The ad is skipped only when the user is subscribed and the interstitial
                    // setting is off. A subscriber with the setting on still sees it, and a
                    // non-subscriber always does.
                    boolean wasShown = isSubscribed && !showAd;
                    if (!wasShown) {
                        adsController.showInterstitial(PageActivity.this, EventsTracker.AdPosition.INTERSTITIAL_PAGE, true);
                    }
                }
            }, null);
            // Purchase results reach the listener above. The runnable passed second is given the
            // same manager and the same ad position.
            mBillingManager.startServiceConnection(null, new ShowInterstitialOnFailRunnable(this, mBillingManager, EventsTracker.AdPosition.INTERSTITIAL_PAGE));
        } else {
            adsController.showInterstitial(this, EventsTracker.AdPosition.INTERSTITIAL_PAGE, true);
        }
    }
}
