/*
 * Shows a set of navigation endpoints as pages of a HomePageViewPager with a TabLayout strip above
 * it. The set comes from the fragment arguments: either the horizontal navigation or the items of
 * one bottom navigation tab. A local broadcast sends the pager back to its first page. Selecting a
 * CATEGORY page is tracked, and the strip is hidden when there are fewer than two pages.
 */
package com.zalverel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalverel.activity.EndpointPagerAdapter;
import com.zalverel.config.BottomNavigation;
import com.zalverel.config.Config;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.type.NavigationType;
import com.zalverel.tools.Constants;
import com.zalverel.tools.EventsTracker;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.views.HomePageViewPager;

import java.util.ArrayList;

import zalverel.android.racingbiz.R;

public class WildcardFragment extends Fragment {
    /**
     * Starts empty, so a fragment made without arguments builds a pager with no pages.
     */
    private ArrayList<Navigation> tabs = new ArrayList<>();
    /**
     * Kept from onViewCreated so that onDestroyView unregisters the receiver through the same
     * context.
     */
    private Context context;

    private final BroadcastReceiver clickingHomeScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Always returns to page 0, whichever page is showing.
            viewPager.setCurrentItem(0);
        }
    };

    private HomePageViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wildcard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getContext();
        // "type" equal to "horizontal" selects the horizontal navigation. Otherwise "tab_id"
        // indexes the bottom tabs and defaults to 0 when absent. Without arguments, tabs stays
        // empty.
        if (getArguments() != null) {
            String type = getArguments().getString("type");
            if (type != null && type.equals("horizontal")) {
                tabs = Config.instance().getHorizontalNavigation();
            } else {
                tabs = BottomNavigation.instance().getTabs().get(getArguments().getInt("tab_id")).getItems();
            }
        }
        // Registration needs a context. onDestroyView unregisters with the same field.
        if (context != null) {
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(clickingHomeScreenReceiver, new IntentFilter(Constants.CLICK_HOME_SCREEN_STATE_INTENT));
        }

        init(view);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super.onDestroyView, which pairs with the registration done in
        // onViewCreated.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(clickingHomeScreenReceiver);
        super.onDestroyView();
    }

    private void init(View view) {
        viewPager = (HomePageViewPager) view.findViewById(R.id.homepage_pager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        int colorBackground = ToolbarUtils.getBackgroundColor();
        // A value of 0 leaves the layout's own background in place.
        if (colorBackground != 0) {
            tabLayout.setBackgroundColor(colorBackground);
        }

        if (SettingsUtils.isActionBarTextDark()) {
            // With dark action bar text, normal and selected tabs share one gray, so only the
            // indicator marks the selection.
            tabLayout.setTabTextColors(Color.GRAY, Color.GRAY);
            tabLayout.setSelectedTabIndicatorColor(Color.GRAY);
        }

        EndpointPagerAdapter mPagerAdapter = new EndpointPagerAdapter(getChildFragmentManager(), tabs);
        viewPager.enabled = true;
        // The limit equals the page count, so every page stays alive; with 5 tabs the limit is 5
        // and no WebFragment is destroyed by swiping.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing here
            }

            @Override
            public void onPageSelected(int position) {
                // The position indexes the same tabs list the adapter was built from.
                Navigation item = tabs.get(position);
                if (item.getType() == NavigationType.CATEGORY) {
                    EventsTracker.getTracker().trackListOpen(item);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing here
            }
        });
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setSmoothScrollingEnabled(true);
        tabLayout.setupWithViewPager(viewPager);

        // A single page, or none, leaves nothing to switch between, so the strip is hidden after
        // it was made visible above.
        if (tabs != null && tabs.size() < 2) {
            tabLayout.setVisibility(View.GONE);
        }
    }
}
