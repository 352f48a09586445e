/*
 * Builds the pages of a FragmentPagerAdapter from a list of Navigation items, one page per item in
 * list order. getItem asks EndpointFragmentFactory for a fragment made from the item's type and
 * endpoint URL, while getCount and getPageTitle read the same list, so all three agree on
 * positions.
 */
package com.zalverel.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalverel.config.model.Navigation;
import com.zalverel.fragment.EndpointFragmentFactory;

import java.util.ArrayList;

/**
 * One endpoint fragment per navigation item, titled with the item's label.
 */
public class EndpointPagerAdapter extends FragmentPagerAdapter {

    /**
     * The caller's own list, not a copy, so a page's position is always its index in this list.
     */
    private final ArrayList<Navigation> mTabs;

    public EndpointPagerAdapter(FragmentManager fm, ArrayList<Navigation> tabs) {
        super(fm);
        mTabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it holds no fragment for the position, so
        // an item is read once, when its page is first built.
        Navigation item = mTabs.get(position);
        // Only pages after the first defer their load until they are first shown. The first page
        // is made primary before its view exists, so a deferred first page would never load.
        return EndpointFragmentFactory.getFragment(item.getType(), item.getEndpointUrl(), position != 0);
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getLabel();
    }
}
