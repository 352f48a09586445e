/*
 * Shows one article, and later more posts from the same endpoint, in a swipeable pager, with
 * action bar items for favourites, sharing, comments and subscription. onCreate reads the article
 * id and endpoint from the intent, takes the post from the local database or fetches it through
 * LoadPostAsyncTask, and only then builds the pager adapter. The menu is filled by updateMenu only
 * once that adapter exists, so a late load calls invalidateOptionsMenu to rebuild it. When login
 * is by subscription, a BillingManager queries purchases, and its callbacks decide whether the
 * subscribe button and interstitial ads appear; otherwise interstitials are shown directly. The
 * fields mIsFavorite, mLastPage and lastPageIndex carry per-page state between page changes, menu
 * updates and billing responses.
 */
package com.zalverel.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.zalverel.application.AppResources;
import com.zalverel.config.AdSettings;
import com.zalverel.config.CommentsSettings;
import com.zalverel.config.Config;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.PostSettings;
import com.zalverel.config.SubscriptionSettings;
import com.zalverel.config.type.CommentsSystem;
import com.zalverel.config.type.LoginType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.object.Post;
import com.zalverel.subscription.BillingManager;
import com.zalverel.subscription.ShowInterstitialOnFailRunnable;
import com.zalverel.tasks.LoadPostAsyncTask;
import com.zalverel.tasks.LoadPostTaskResultCallback;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.PostNetworkStatusCommunicator;
import com.zalverel.tools.PostUpdateListener;
import com.zalverel.tools.RateMeMaybe;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ShareUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.ArticleViewPager;

import java.util.ArrayList;
import java.util.List;

import zalverel.android.racingbiz.R;

/**
 * Acts as its own listener for share targets, page changes, post updates and billing; the billing
 * interfaces matter only when onCreate builds a BillingManager with this activity passed in.
 */
@TargetApi(value= Build.VERSION_CODES.JELLY_BEAN )
public class ArticleActivity extends DrawerFragmentActivity implements ShareActionProvider.OnShareTargetSelectedListener, ViewPager.OnPageChangeListener, PostUpdateListener, BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener {
    /**
     * Intent extra key for the int post id; a missing value reads as -1, which leaves the screen
     * without an adapter or a load.
     */
    public static String EXTRA_ARTICLE_ID = "ARTICLE_ID";
    /**
     * Intent extra key for the endpoint string, passed to the network load and used to pull
     * further posts from the database.
     */
    public static String EXTRA_ENDPOINT = "ENDPOINT";

    private InterstitialAdsController adsController;
    private RelativeLayout loadingProgressBar;

    private ArticleViewPager mViewPager;
    private ArticlePagerAdapter mViewPagerAdapter;
    /**
     * Whether the current page's post is a favourite; refreshed from the database by updateMenu
     * and onPageSelected and flipped by the favourite action.
     */
    private boolean mIsFavorite = false;
    private MenuItem mItemShare;
    private MenuItem mItemSubscription;
    private MenuItem mItemComments;
    private MenuItem mFavouriteItem;
    private TextView mTextComments;
    private BillingManager mBillingManager;
    /**
     * Page index seen by the last SKU details response, starting at -1 so the first response
     * always counts as a new page; it keeps a repeat response on the same page from showing
     * another interstitial.
     */
    private int lastPageIndex = -1;
    /**
     * Page whose fragment was last active, so its JavaScript can be stopped on the next page
     * change; -1 means none yet.
     */
    private int mLastPage = -1;
    /**
     * Menu inflated by onCreateOptionsMenu, kept so postUpdated can refresh it later.
     */
    private Menu mMenu;
    private RelativeLayout mLayoutError;
    /**
     * Hides the loading overlay when a local "article-loaded" broadcast arrives; registered in
     * onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver articleLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (loadingProgressBar != null) {
                loadingProgressBar.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Post ids shown by the pager, in page order; it only grows, first with the opening post and
     * then with batches read from the database.
     */
    private final List<Integer> mPostIdsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        ToolbarUtils.changeStatusBarColor(this);

        // The interstitial controller is asked to load an ad at once, so one can be ready for the
        // show calls below and on page changes.
        adsController = InterstitialAdsController.getInstance();
        adsController.loadInterstitial();
        InterstitialAd adMobInterstitial = adsController.getAdMobInterstitial();
        if (adMobInterstitial != null) {
            adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Closing an ad rebuilds the action bar items, because the menu may have been
                    // built while the ad was covering the screen.
                    invalidateOptionsMenu();
                }

                @Override
                public void onAdLoaded() {

                }
            });
        }

        // mBillingManager stays null unless login is by subscription, and the lifecycle and
        // page-change methods check for that null before using it.
        if (LoginSettings.instance().getType() == LoginType.SUBSCRIPTION) {
            mBillingManager = new BillingManager(this, this, this);
        }

        this.loadingProgressBar = (RelativeLayout) findViewById(R.id.article_loading);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Tints the spinner with the colour named in a string resource, with the black colour
        // resource passed as the fallback value.
        progressBar.getIndeterminateDrawable().setColorFilter(Utils.safeParseColor(this.getBaseContext().getString(R.string.application_spinner_color), getResources().getColor(R.color.black)), PorterDuff.Mode.MULTIPLY);

        mViewPager = (ArticleViewPager) findViewById(R.id.pager);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        mLayoutError = (RelativeLayout) findViewById(R.id.layout_error);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.article_drawer_layout);
        // Locking the drawer closed keeps it from being swiped open on this screen.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        final int articleId = getIntent().getIntExtra(EXTRA_ARTICLE_ID, -1);
        final String endpoint = getIntent().getStringExtra(EXTRA_ENDPOINT);
        // A post cached without categories counts as incomplete and is fetched again from the
        // network. The retry button loads the post from the network again in both cases.
        if (articleId != -1) {
            Post post = DatabaseFunctions.getPostFromDb(articleId);
            // The retry button on the error layout is wired before any load, so it can start a new
            // network load after a failed one.
            findViewById(R.id.btn_retry_connection).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadPostAsync(articleId, endpoint);
                }
            });
            if (post == null) {
                loadPostAsync(articleId, endpoint);
            } else {
                if (post.getList_categories() != null) {
                    configureViewPagerAdapter(articleId, endpoint);
                } else {
                    loadPostAsync(articleId, endpoint);
                }
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpActionBar(toolbar);

        // Without billing the interstitial is requested straight away; with billing, the
        // connection is started with no first action and a ShowInterstitialOnFailRunnable as the
        // second, and purchase results arrive through onServiceConnected and onPurchasesUpdated.
        if (mBillingManager == null) {
            adsController.showInterstitial(this, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
        } else {
            mBillingManager.startServiceConnection(null, new ShowInterstitialOnFailRunnable(this, mBillingManager, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE));
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(articleLoadedReceiver, new IntentFilter("article-loaded"));

        tryToShowRatingPrompt();
    }

    /**
     * Fetches the post from the network for the endpoint on the thread pool executor, so it runs
     * alongside other AsyncTasks instead of queuing behind them. On success,
     * configureViewPagerAdapter reads the post back from the database rather than using the post
     * handed to the callback, then the error layout is hidden and the menu rebuilt, since
     * onCreateOptionsMenu may already have run without an adapter. On failure, the error layout
     * with its retry button is shown.
     */
    private void loadPostAsync(final int articleId, final String endpoint) {
        LoadPostAsyncTask loadPostAsyncTask = new LoadPostAsyncTask(new LoadPostTaskResultCallback() {
            @Override
            public void onPostReceived(Post post, int postId) {
                configureViewPagerAdapter(articleId, endpoint);
                mLayoutError.setVisibility(View.GONE);
                invalidateOptionsMenu();
            }

            @Override
            public void onPostFailed(int postId, LoadPostAsyncTask.Type exceptionType) {
                mLayoutError.setVisibility(View.VISIBLE);
            }
        }, LoadPostAsyncTask.Type.REMOTE, endpoint);
        loadPostAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleId);
    }

    /**
     * Destroys the billing manager before the superclass teardown and drops the loading receiver
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(articleLoadedReceiver);
    }

    /**
     * Hides the title and shows the up arrow, which onOptionsItemSelected handles as finish with a
     * slide-out transition.
     */
    private void setUpActionBar(Toolbar toolbar) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ToolbarUtils.setBackgroundColor(this, toolbar);
    }

    /**
     * The menu is always inflated and kept, but its items are set up only when the adapter exists;
     * otherwise they keep their XML state until a later invalidateOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article, menu);
        mMenu = menu;
        if (mViewPagerAdapter != null) {
            return updateMenu(mMenu);
        }
        return true;
    }

    /**
     * Listens for post updates only while resumed. Each resume reconnects billing: the first
     * action queries purchases again, and the second hides and disables the subscription item.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PostNetworkStatusCommunicator.addListener(ArticleActivity.this);
        if (mBillingManager != null) {
            mBillingManager.startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    mBillingManager.queryPurchases();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (mItemSubscription != null) {
                        mItemSubscription.setVisible(false);
                        mItemSubscription.setEnabled(false);
                    }
                }
            });
            mBillingManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBillingManager != null) {
            mBillingManager.onPause();
        }
        PostNetworkStatusCommunicator.removeListener(ArticleActivity.this);
    }

    @Override
    public void postUpdated(Post post, int postId) {
        // A null post means the post is gone, and postId is passed to the adapter, once it
        // exists, as what to remove. Otherwise the menu is refreshed once both the menu and the
        // adapter exist.
        if (post == null) {
            if (mViewPagerAdapter != null) {
                mViewPagerAdapter.removePost(postId);
            }
        } else {
            if (mMenu != null && mViewPagerAdapter != null) {
                updateMenu(mMenu);
            }
        }
    }

    /**
     * Stores order ids from the purchases, then asks for details of the single subscription SKU
     * named by AuthorizeFunctions.getPurchaseId; the callback below sets up the subscribe button
     * and decides on an interstitial.
     */
    @Override
    public void onPurchasesUpdated(final List<Purchase> purchases) {
        new MySharedPreferences(this).setPreferencesSubscriptionOrderIdsFromPurchases(purchases);
        List<String> skuList = new ArrayList<>();
        skuList.add(AuthorizeFunctions.getPurchaseId());
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // Read when the response arrives, so it reflects the page shown at that moment.
                int position = mViewPager.getCurrentItem();
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    boolean mustShowAd = true;
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails.getSku().equals(AuthorizeFunctions.getPurchaseId())) {

                            // A user counts as subscribed if the stored state already says so or
                            // if any given purchase has the subscription SKU.
                            boolean isSubscribed = AuthorizeFunctions.isSubscribed();
                            for (Purchase purchase : purchases) {
                                if (purchase.getSku().equals(AuthorizeFunctions.getPurchaseId())) {
                                    isSubscribed = true;
                                }
                            }

                            if (mItemSubscription != null) {
                                if (!isSubscribed) {
                                    // For non-subscribers the action view becomes an outlined
                                    // button in the text colour, with a transparent fill and a
                                    // stroke from customDrawable, and it opens
                                    // SubscriptionActivity on click. It is made visible only for
                                    // users who are not authorized.
                                    Button subscribeButton = (Button) mItemSubscription.getActionView();
                                    int backgroundColor = SettingsUtils.getBackgroundTextColor();
                                    subscribeButton.setBackground(customDrawable(Color.TRANSPARENT, backgroundColor));
                                    subscribeButton.setText(SubscriptionSettings.instance().getSubscribeLinkText());
                                    subscribeButton.setTextColor(backgroundColor);
                                    subscribeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(ArticleActivity.this, SubscriptionActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                    if (!AuthorizeFunctions.isAuthorized()) {
                                        mItemSubscription.setVisible(true);
                                        mItemSubscription.setEnabled(true);
                                    }
                                } else {
                                    // Subscribers get no subscribe button.
                                    mItemSubscription.setVisible(false);
                                    mItemSubscription.setEnabled(false);
                                }
                            }

                            // An interstitial shows only on a page this callback has not yet
                            // handled, and then for non-subscribers, or for subscribers too when
                            // ad settings enable interstitials. Example: lastPageIndex -1 and
                            // position 0 pass the page test on the first response, while a second
                            // response still on page 0 fails it.
                            if (position != lastPageIndex && (!isSubscribed || AdSettings.instance().isInterstitialAdShow())) {
                                adsController.showInterstitial(ArticleActivity.this, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
                            }
                            mustShowAd = false;
                        }
                    }
                    // When the returned list lacks the subscription SKU, the button is hidden and
                    // an interstitial is shown on a new page, but only if the subscription item
                    // has already been looked up.
                    if (mustShowAd && mItemSubscription != null) {
                        if (position != lastPageIndex) {
                            adsController.showInterstitial(ArticleActivity.this, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
                        }
                        mItemSubscription.setVisible(false);
                        mItemSubscription.setEnabled(false);
                    }
                }
                // Updated even for failed responses, so a failure also marks this page as handled.
                lastPageIndex = position;
            }
        });
    }

    @Override
    public void onServiceConnected() {
        mBillingManager.queryPurchases();
    }

    /**
     * Builds a rectangle with 2 dp rounded corners, the given fill and a 1 dp stroke, with both
     * sizes converted to pixels for this screen.
     */
    private GradientDrawable customDrawable(int fillColors, int strokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(Utils.dpToPx(getBaseContext(), 2));
        gradientDrawable.setColor(fillColors);
        gradientDrawable.setStroke(Utils.dpToPx(getBaseContext(), 1), strokeColor);
        return gradientDrawable;
    }

    private void tryToShowRatingPrompt() {
        if (Config.instance().isRatingPromptShow()) {
            RateMeMaybe.create(this)
                    .run();
        }
    }

    /**
     * Records the chosen app's package and the intent's EXTRA_URL string, then launches the share
     * intent itself and returns true.
     */
    @Override
    public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {
        EventsTracker.getTracker().trackShare(intent.getComponent().getPackageName(), intent.getStringExtra("EXTRA_URL"));
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and back both close with the same left-to-right slide and fade.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
        } else {
            Post post;
            // The adapter is null until a post is loaded, so picking an item before then is caught
            // here and reported as not handled.
            try {
                post = mViewPagerAdapter.getPost(mViewPager.getCurrentItem());
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }

            int id = item.getItemId();

            if (id == R.id.action_favorite) {
                // The database call gets the state before the toggle, and the tracker logs
                // "remove" for a post that was a favourite and "add" otherwise. Only then is the
                // flag flipped, the icon swapped and other screens told.
                DatabaseFunctions.addFavoritePost(getApplicationContext(), post, mIsFavorite);
                EventsTracker.getTracker().trackFavorites(mIsFavorite ? "remove" : "add", post);
                mIsFavorite = !mIsFavorite;
                changeIcFav();
                updatedFavorites();
            } else if (id == R.id.action_share) {
                EventsTracker.getTracker().trackPostShare(post);
                ShareUtils.sharePost(this, post);
            }
        }
        return true;
    }

    private void updatedFavorites() {
        // Local broadcast telling listeners for "updated-favorites_list" that the favourites
        // changed.
        Intent intent = new Intent("updated-favorites_list");
        intent.putExtra("message", "Favorites updated!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Appends the post id to the configured Disqus URL as a post_id parameter; because it is
     * joined with "&", it extends whatever query the base URL already carries.
     */
    private void openDisqusComment(Post post) {
        StringBuilder url = new StringBuilder(SettingsUtils.getDisqusUrl());
        url.append("&post_id=");
        url.append(post.id);
        Intent intent = new Intent(getApplicationContext(), DiscussCommentsActivity.class);
        intent.putExtra(DiscussCommentsActivity.EXTRA_URL, url.toString());
        startActivity(intent);
    }

    /**
     * Passes the post's web URL under the DiscussCommentsActivity URL key.
     */
    private void openFacebookComment(Post post) {
        Intent intent = new Intent(getApplicationContext(), FacebookCommentsActivity.class);
        intent.putExtra(DiscussCommentsActivity.EXTRA_URL, post.url);
        startActivity(intent);
    }

    /**
     * Opens the WordPress comments page in WebActivity. With 5 comments, the title reads the
     * comments title followed by " (5)", and the URL is the comments base URL with the post id
     * appended.
     */
    private void openWpComment(Post post) {
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_TITLE, getString(R.string.title_comments) + " (" + post.comments_count + ")");
        intent.putExtra(WebActivity.EXTRA_URL, SettingsUtils.getCommentsUrl() + post.getId());
        intent.putExtra(WebActivity.EXTRA_TYPE, NavigationType.COMMENTS.toString());

        startActivity(intent);
    }

    /**
     * Chooses the comment screen from the configured system; any other system, such as DISABLED,
     * falls through with no action.
     */
    private void openComments() {
        Post post = mViewPagerAdapter.getPost(mViewPager.getCurrentItem());
        switch (CommentsSettings.instance().getSystem()) {
            case DISQUS:
                openDisqusComment(post);
                break;
            case FACEBOOK:
                openFacebookComment(post);
                break;
            case WORDPRESS:
                openWpComment(post);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
    }

    /**
     * Shows the filled or empty bookmark icon for mIsFavorite, greyed when the action bar text is
     * dark; it does nothing before the menu has supplied the item.
     */
    private void changeIcFav() {
        if (mFavouriteItem != null) {
            Drawable drawable;
            if (mIsFavorite) {
                drawable = AppResources.getDrawable(R.drawable.ic_bookmark_on);
            } else {
                drawable = AppResources.getDrawable(R.drawable.ic_bookmark_off);
            }
            if (SettingsUtils.isActionBarTextDark()) {
                //noinspection ResourceAsColor
                drawable.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
            }
            mFavouriteItem.setIcon(drawable);
        }
    }

    /**
     * SRC_IN keeps the drawable's shape but replaces its colour.
     */
    private static void setTint(Drawable drawable, int color){
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * On a page change this loads the new post into its fragment, stops JavaScript in the page
     * left behind, and refreshes the comment count and favourite icon for the new post. It then
     * repeats the ad decision from onCreate, except that a billing connection also queries
     * purchases, which goes through onPurchasesUpdated and its page check.
     */
    @Override
    public void onPageSelected(int position) {
        Post post = mViewPagerAdapter.getPost(position);
        if (post != null) {
            mViewPagerAdapter.getFragment(position).loadPost(post.getId());
            if (mLastPage != -1) {
                mViewPagerAdapter.getItem(mLastPage).stopJS();
            }
            mLastPage = position;

            updateCommentsCount(post.comments_count);
            mIsFavorite = DatabaseFunctions.isPostInFavorites(post.getId());

            changeIcFav();

            if (mBillingManager == null) {
                adsController.showInterstitial(this, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
            } else {
                mBillingManager.startServiceConnection(new Runnable() {
                    @Override
                    public void run() {
                        mBillingManager.queryPurchases();
                    }
                }, new ShowInterstitialOnFailRunnable(this, mBillingManager, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE));
            }
        }
    }

    /**
     * Clears the count for Disqus and Facebook, and for other systems shows it only when positive,
     * so 3 shows "3" and 0 shows nothing. It is skipped until updateMenu has found both the
     * subscription item and the comments text view.
     */
    private void updateCommentsCount(int count) {
        if (mItemSubscription != null && mTextComments != null) {
            CommentsSystem system = CommentsSettings.instance().getSystem();
            if (system == CommentsSystem.DISQUS || system == CommentsSystem.FACEBOOK) {
                mTextComments.setText("");
            } else {
                if (count > 0) {
                    mTextComments.setText("" + count);
                } else {
                    mTextComments.setText("");
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    /**
     * Fills the menu for the post on the current page and does nothing if there is none; it always
     * returns true so the menu is shown. Querying purchases here, when billing is ready, is what
     * later sets up the subscription item through onPurchasesUpdated.
     */
    private boolean updateMenu(Menu menu) {
        Post post = mViewPagerAdapter.getPost(mViewPager.getCurrentItem());
        if (post != null) {
            mItemSubscription = menu.findItem(R.id.action_subscription);
            if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
                mBillingManager.queryPurchases();
            }

            mItemComments = menu.findItem(R.id.action_comment);
            if (CommentsSettings.instance().getSystem() != CommentsSystem.DISABLED) {
                // Comments show only for a post of post type; the action view's button opens the
                // comment screen and its text shows the count.
                if (post.isPostType()) {
                    ImageButton imageButton = ((ImageButton) mItemComments.getActionView().findViewById(R.id.button));
                    Drawable drawable = DrawableCompat.wrap(AppResources.getDrawable(R.drawable.ic_mode_comment_white_24dp));
                    if (SettingsUtils.isActionBarTextDark()) {
                        //noinspection ResourceAsColor
                        setTint(drawable, Color.GRAY);
                    }
                    imageButton.setImageDrawable(drawable);
                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArticleActivity.this.openComments();
                        }
                    });
                    mTextComments = (TextView) mItemComments.getActionView().findViewById(R.id.comments);
                    mTextComments.setTextColor(ToolbarUtils.getBackgroundColor());
                    updateCommentsCount(post.getComments_count());
                    mItemComments.setVisible(true);
                } else {
                    mItemComments.setVisible(false);
                }
            } else {
                mItemComments.setVisible(false);
            }


            mItemShare = menu.findItem(R.id.action_share);
            // Share and favourite icons are grey when the action bar text is dark, and share is
            // hidden when the show_share resource is false.
            if (SettingsUtils.isActionBarTextDark()) {
                Drawable drawable = AppResources.getDrawable(R.drawable.ic_share);
                //noinspection ResourceAsColor
                drawable.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
                mItemShare.setIcon(drawable);
            }
            if (!AppResources.getBoolean(R.bool.show_share)) {
                mItemShare.setVisible(false);
            }

            mFavouriteItem = menu.findItem(R.id.action_favorite);
            if (SettingsUtils.isActionBarTextDark()) {
                Drawable unmarkedFavIc = AppResources.getDrawable(R.drawable.ic_bookmark_off);
                //noinspection ResourceAsColor
                unmarkedFavIc.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
                mFavouriteItem.setIcon(unmarkedFavIc);
            }
            // Favourite state is read from the database on every menu update; the item shows only
            // when settings allow favourites and the post is of post type.
            mIsFavorite = DatabaseFunctions.isPostInFavorites(post.getId());
            if (PostSettings.instance().isFavoriteShow() && post.isPostType()) {
                mFavouriteItem.setVisible(true);
                changeIcFav();
            } else {
                mFavouriteItem.setVisible(false);
            }
        }
        return true;
    }

    /**
     * Builds the pager from the database copy of the opening post. If that lookup returns null,
     * reading its id throws a NullPointerException, and the catch builds an adapter from the id
     * alone, leaving the pager on page 0.
     */
    private void configureViewPagerAdapter(int articleId, String endpoint) {
        int currentPostId = 0;
        try {
            List<Post> posts = new ArrayList<>();
            posts.add(DatabaseFunctions.getPostFromDb(articleId));
            for (Post post : posts) {
                mPostIdsList.add(post.id);
            }

            // Finds the page of the opening article, which is 0 for the single id just added; if
            // the list already held ids, the first matching index is used.
            for (int i = 0; i < mPostIdsList.size(); i++) {
                if (mPostIdsList.get(i) == articleId) {
                    currentPostId = i;
                    break;
                }
            }
            mViewPagerAdapter = new ArticlePagerAdapter(mPostIdsList, endpoint, this);
        } catch (NullPointerException e) {
            mViewPagerAdapter = new ArticlePagerAdapter(articleId, this);
        }
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(currentPostId);
        // mLastPage starts at the opening page so the first page change can stop its JavaScript.
        mLastPage = currentPostId;
        // A second page listener that pages in more posts. When the page three from the end is
        // selected, the database is asked for size + 15 posts of the endpoint, and every returned
        // id is appended before the adapter gets the list. Example: with 10 ids, page 7 requests
        // 25; with fewer than three ids the trigger index is negative and never reached.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == mPostIdsList.size() - 3) {

                    List<Post> morePosts = DatabaseFunctions.getPostsFromDb(endpoint, mPostIdsList.size() + 15);
                    if (morePosts != null && morePosts.size() > 0) {
                        for (Post post : morePosts) {
                            mPostIdsList.add(post.id);
                        }
                        mViewPagerAdapter.setPostsIds(mPostIdsList);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
