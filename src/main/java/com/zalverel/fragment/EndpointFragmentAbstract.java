/*
 * Base for the endpoint list fragments. It inflates one shared layout with a progress overlay and
 * an error view, keeps the endpoint and navigation type across re-creation, and passes local
 * broadcasts on to subclass hooks. Subclass builders set endpoint, type and _firstPagerTab before
 * the view exists. onViewCreated then restores the endpoint and type from a saved bundle if there
 * is one, wires the views, and registers a favorites or search receiver according to the type.
 * Subclasses implement the two update hooks and onUserVisibleHint, which runs the deferred first
 * load for the first pager tab.
 */
package com.zalverel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalverel.application.AppResources;
import com.zalverel.config.type.NavigationType;
import com.zalverel.tools.Constants;
import com.zalverel.tools.LoadingErrorHandler;
import com.zalverel.utils.Utils;

import zalverel.android.racingbiz.R;

public abstract class EndpointFragmentAbstract extends Fragment {
    /**
     * Bundle keys written by onSaveInstanceState and read back in onViewCreated.
     */
    private static final String ENDPOINT_KEY = "ENDPOINT";
    private static final String TYPE_KEY = "TYPE";
    NavigationType type;
    Context context;
    String endpoint;
    boolean _firstPagerTab = false;
    /**
     * Set by a subclass when it defers its first load; setUserVisibleHint checks it before calling
     * onUserVisibleHint.
     */
    boolean _hasTabStarted = false;
    /**
     * Keeps the deferred load from running a second time when visibility toggles again.
     */
    private boolean _hasTabLoaded = false;
    /**
     * Its view is attached in onViewCreated, and subclasses set its type and retry action.
     */
    LoadingErrorHandler loadingError = new LoadingErrorHandler();
    private RelativeLayout progressLayout;
    private final BroadcastReceiver loadingFavoritesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onFavoritesUpdated();
        }
    };
    private final BroadcastReceiver loadingSearchQueryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String query = intent.getStringExtra(Intent.EXTRA_TEXT);
            // A missing or empty query is dropped, so the list is not reloaded for an empty
            // search.
            if ((query == null) || (query.isEmpty())) {
                return;
            }
            onSearchQueryUpdated(query);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_endpoint, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Kept for subclasses and for onDestroyView, which needs it to unregister the receivers.
        context = getContext();
        // Fields set by a builder are not restored when the system re-creates the fragment, so
        // after re-creation endpoint and type come from the bundle written by onSaveInstanceState.
        if (savedInstanceState != null) {
            endpoint = savedInstanceState.getString(ENDPOINT_KEY);
            String typeStr = savedInstanceState.getString(TYPE_KEY);
            type = NavigationType.fromString(typeStr);
        }

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progress_layout);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // Tints the spinner with the configured color, passing black as the default, blended with
        // MULTIPLY.
        progressBar.getIndeterminateDrawable().setColorFilter(
                Utils.safeParseColor(AppResources.getString(R.string.application_spinner_color), getResources().getColor(R.color.black)), PorterDuff.Mode.MULTIPLY);
        loadingError.setView((RelativeLayout) rootView.findViewById(R.id.layout_error));

        // Only FAVORITES and SEARCH fragments listen; fragments of other types never receive these
        // updates.
        if (type == NavigationType.FAVORITES) {
            LocalBroadcastManager.getInstance(context).registerReceiver(loadingFavoritesReceiver,
                    new IntentFilter(Constants.UPDATED_FAVORITES_LIST_INTENT));
        }
        if (type == NavigationType.SEARCH) {
            LocalBroadcastManager.getInstance(context).registerReceiver(loadingSearchQueryReceiver,
                    new IntentFilter(Constants.UPDATED_SEARCH_QUERY_INTENT));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ENDPOINT_KEY, endpoint);
        // Written as text and parsed back with NavigationType.fromString in onViewCreated.
        outState.putString(TYPE_KEY, type.toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers are unregistered whatever the type, matching the two possible
        // registrations of each view.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loadingFavoritesReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loadingSearchQueryReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs the first-load hook at most once, when the tab is shown. This happens only for the
        // first pager tab, only after its view has set _hasTabStarted, and never again once
        // _hasTabLoaded is set.
        if (isVisibleToUser && _hasTabStarted && !_hasTabLoaded && _firstPagerTab) {
            _hasTabLoaded = true;
            onUserVisibleHint();
        }
    }

    abstract void onUserVisibleHint();

    /**
     * Only valid once onViewCreated has set progressLayout.
     */
    void showLoading() {
        progressLayout.setVisibility(View.VISIBLE);
    }

    void hideLoading() {
        progressLayout.setVisibility(View.GONE);
    }

    public abstract void onFavoritesUpdated();

    public abstract void onSearchQueryUpdated(String query);
}
