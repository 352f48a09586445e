/*
 * Shows the posts of a category, a search or the saved favorites as a native list in a
 * RecyclerView, with an ad-inserting adapter wrapper in front of the posts adapter. onViewCreated
 * builds the list and then starts the first load at once, or leaves it to onUserVisibleHint for a
 * deferred first tab. Category and search loads run as a background task whose callback appends to
 * the shared posts list and notifies the wrapper; after the first page, a scroll listener pages
 * further from the same endpoint. Favorites come from the database and are rebuilt on each
 * broadcast. lockUI and unlockUI stop articles from opening while a load runs.
 */
package com.zalverel.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.application.AppResources;
import com.zalverel.config.AdSettings;
import com.zalverel.config.PostSettings;
import com.zalverel.config.type.AdPlatform;
import com.zalverel.config.type.ListFormat;
import com.zalverel.config.type.NavigationType;
import com.zalverel.listener.ListPostRecyclerScrollListener;
import com.zalverel.listener.OnPostSelectedListener;
import com.zalverel.object.PostListItem;
import com.zalverel.tasks.PostsLoaderCallback;
import com.zalverel.tasks.PostsLoaderTask;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.tools.LoadingErrorHandler;
import com.zalverel.tools.UiLocker;
import com.zalverel.tools.ads.native_ads_list.ListPostAdapterWrapper;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.views.CustomStaggeredGridLayoutManager;
import com.zalverel.views.ListPostItemTouchListener;

import java.util.ArrayList;
import java.util.List;

import zalverel.android.racingbiz.R;

public class NativeFragment extends EndpointFragmentAbstract implements UiLocker {
    /**
     * Pages further results. It is replaced after each first successful load and removed when the
     * search query changes.
     */
    private ListPostRecyclerScrollListener scrollListener;
    /**
     * Handed to ListPostsAdapter in recyclerViewInit and afterwards changed only in place by clear
     * and addAll. The builder may replace it before the view exists.
     */
    private List<PostListItem> posts = new ArrayList<>();
    private ListPostsAdapter adapter;
    /**
     * Set by refreshAdsAdapter. Its positions include ad slots, so taps are mapped back to posts
     * indexes through it.
     */
    private ListPostAdapterWrapper adapterWrapper;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager gridLayoutManager;
    private ProgressBar loadingMore;
    /**
     * False while a load runs, so taps on rows do not open an article.
     */
    private boolean canOpen = true;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True until the first successful load of the current endpoint. refreshPosts sets it again so
     * that the next success re-creates the scroll listener.
     */
    private boolean firstLoading = true;
    /**
     * Created once per fragment and reused if the view is built again.
     */
    private ListPostItemTouchListener recyclerTouchListener;

    private final SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshPosts();
        }
    };

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        rootView.findViewById(R.id.native_layout).setVisibility(View.VISIBLE);
        loadingMore = (ProgressBar) rootView.findViewById(R.id.loading_more);
        loadingError.setType(type);
        // Retry from the error view reloads the list from scratch.
        loadingError.setAction(new LoadingErrorHandler.OnRetryListener() {
            @Override
            public void onClick() {
                refreshPosts();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.native_list);
        recyclerViewInit();
        // The first pager tab waits for setUserVisibleHint to call onUserVisibleHint, unless it is
        // already shown. Every other tab loads immediately.
        if (!_firstPagerTab || getUserVisibleHint()) {
            postsViewInit();
        } else {
            _hasTabStarted = true;
        }
    }

    /**
     * Rebuilds the whole list from the database and shows the error view when no favorites exist.
     * This is the first load for FAVORITES and runs again on each favorites broadcast.
     */
    @Override
    public void onFavoritesUpdated() {
        posts.clear();
        if (DatabaseFunctions.isFavoritesAvailable(context)) {
            posts.addAll(DatabaseFunctions.getFavorites(context));
            loadingError.hide();
        } else {
            loadingError.show();
        }
        adapterWrapper.notifyDataSetChanged();
        hideLoading();
    }

    @Override
    public void onSearchQueryUpdated(String query) {
        // The query is appended unchanged to the search URL. The old query's paging stops here,
        // and the list reloads as a refresh does: the results replace the old list, and the first
        // load pages the new endpoint.
        recyclerView.removeOnScrollListener(scrollListener);
        endpoint = SettingsUtils.getSearchUrl() + query;
        refreshPosts();
    }

    @Override
    void onUserVisibleHint() {
        postsViewInit();
    }

    private void postsViewInit() {
        // Any type other than CATEGORY and SEARCH is treated as favorites.
        if (type == NavigationType.CATEGORY || type == NavigationType.SEARCH) {
            loadPosts();
        } else {
            onFavoritesUpdated();
        }
    }

    private void recyclerViewInit() {
        // is_dual gives two columns instead of one.
        boolean isDual = AppResources.getBoolean(R.bool.is_dual);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.post_items_divider);
        itemDecoration.setDrawable(divider);
        adapter = new ListPostsAdapter(context, posts, Glide.with(context));
        gridLayoutManager = new CustomStaggeredGridLayoutManager(isDual ? 2 : 1, StaggeredGridLayoutManager.VERTICAL);
        // Favorites have no pull to refresh; they reload only through the broadcast.
        if (type == NavigationType.FAVORITES) {
            swipeRefreshLayout.setEnabled(false);
        } else {
            swipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        }
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemViewCacheSize(5);
        if (recyclerTouchListener == null) {
            recyclerTouchListener = new ListPostItemTouchListener(getActivity());
            // Positions here are wrapper positions that include ads. Ad rows, rows past the end,
            // and taps while canOpen is false all return false. Otherwise the position is mapped
            // to its posts index, that post's id opens ArticleActivity, and the method returns
            // true.
            recyclerTouchListener.setPostSelectedListener(new OnPostSelectedListener() {
                @Override
                public boolean onPostSelected(int position) {
                    if (adapterWrapper.getItemCount() > position) {
                        if (adapterWrapper.isAdPosition(position)) {
                            return false;
                        }
                        if (canOpen) {
                            final int originalPosition = adapterWrapper.getOriginalContentPosition(position);
                            Intent intent = new Intent(getActivity(), ArticleActivity.class);
                            intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, posts.get(originalPosition).id);
                            startActivity(intent);
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
            });
        }
        recyclerView.addOnItemTouchListener(recyclerTouchListener);
        // The RecyclerView gets the wrapper's adapter, not ListPostsAdapter directly.
        refreshAdsAdapter(false);
    }

    @Override
    public void lockUI() {
        canOpen = false;
    }

    @Override
    public void unlockUI() {
        canOpen = true;
        // Also stops the pull to refresh spinner that a swipe started.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void loadPosts() {
        // Taps are ignored until unlockUI runs when the load ends.
        lockUI();
        PostsLoaderCallback callback = new PostsLoaderCallback() {
            @Override
            public void onLoadSuccessful(List<PostListItem> posts) {
                // Results are appended. A refresh clears the list first, so its results replace
                // the old ones.
                NativeFragment.this.posts.addAll(posts);
                // The pool is cleared before notifying, so no recycled row view is reused for the
                // new data.
                recyclerView.getRecycledViewPool().clear();
                adapterWrapper.notifyDataSetChanged();
                unlockUI();
                hideLoading();
                loadingError.hide();
                // Only the first page starts paging, with the current list size as the scroll
                // listener's starting count: for example, 10 after a first page of 10 posts.
                if (firstLoading) {
                    addScrollListener(NativeFragment.this.posts.size());
                    firstLoading = false;
                }
            }

            @Override
            public void onNoPosts() {
                unlockUI();
                hideLoading();
                loadingError.show();
            }

            @Override
            public void onLoadFailed() {
                unlockUI();
                hideLoading();
                loadingError.show();
            }
        };
        PostsLoaderTask task = new PostsLoaderTask(callback, endpoint);
        // Runs on the parallel thread pool, so loads in different fragments do not queue behind
        // each other.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void addScrollListener(int initialSize) {
        // Removing the old listener first leaves at most one pager on the list. The new listener
        // takes the endpoint as it is now, so a new search needs a new listener. This fragment is
        // passed in as its UiLocker.
        recyclerView.removeOnScrollListener(scrollListener);
        scrollListener = new ListPostRecyclerScrollListener(initialSize, gridLayoutManager, endpoint, loadingMore, this,
                new ListPostRecyclerScrollListener.OnPostsLoaded() {
                    @Override
                    public void onLoaded(List<PostListItem> posts) {
                        NativeFragment.this.posts.addAll(posts);
                        recyclerView.getRecycledViewPool().clear();
                        adapterWrapper.notifyDataSetChanged();
                    }
                });
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void refreshPosts() {
        // Order matters here. firstLoading is set so that the next success re-creates the pager,
        // and posts are cleared before loadPosts so that the results replace the list.
        firstLoading = true;
        loadingError.hide();
        showLoading();
        lockUI();
        posts.clear();
        loadPosts();
    }

    private void refreshAdsAdapter(boolean usePadding) {
        boolean isDual = AppResources.getBoolean(R.bool.is_dual);
        boolean isLandscape = AppResources.getBoolean(R.bool.is_landscape);
        boolean isExtendedCards = PostSettings.instance().getFormat() == ListFormat.EXTENDED;
        // The list's horizontal padding, passed on to the ad wrapper.
        int totalPadding = recyclerView.getPaddingLeft() + recyclerView.getPaddingRight();
        // Example: with is_dual false, a landscape screen with the EXTENDED format still gets dual
        // cards.
        boolean useDualCard = isDual || (isLandscape && isExtendedCards);
        AdPlatform platform = AdSettings.instance().getPlatform();
        String unitId = AdSettings.instance().getNativeAdUnitId();
        String adType = AdSettings.instance().getNativeAdType();
        int frequency = AdSettings.instance().getNativeAdInterval();
        int height = AdSettings.instance().getNativeAdArticleHeight();
        adapterWrapper = ListPostAdapterWrapper.factory(platform, getActivity(), adapter, unitId, adType, frequency, height, useDualCard, 100, totalPadding, usePadding);

        if (recyclerView != null) {
            recyclerView.setAdapter(adapterWrapper.getmAdapter());
        }
    }

    public static final class Builder {
        /**
         * Defaults: a CATEGORY list on the posts URL, with the first load not deferred.
         */
        private NavigationType mType = NavigationType.CATEGORY;
        private String mEndpoint = SettingsUtils.getPostsUrl();
        private List<PostListItem> mPosts = new ArrayList<>();
        private boolean mFirstPagerTab = false;

        public Builder setType(NavigationType type) {
            mType = type;
            return this;
        }

        public Builder setEndpoint(String endpoint) {
            mEndpoint = endpoint;
            return this;
        }

        public Builder setPosts(List<PostListItem> posts) {
            // A null list is ignored, so the fragment never gets a null posts list.
            if (posts != null) {
                mPosts = posts;
            }
            return this;
        }

        public Builder setFirstPagerTab(boolean isFirstPagerTab) {
            mFirstPagerTab = isFirstPagerTab;
            return this;
        }

        public NativeFragment build() {
            NativeFragment fragment = new NativeFragment();
            // Fields are set directly. On re-creation only endpoint and type survive, because the
            // base class saves them.
            fragment.endpoint = mEndpoint;
            fragment.type = mType;
            fragment.posts = mPosts;
            fragment._firstPagerTab = mFirstPagerTab;
            return fragment;
        }
    }
}
