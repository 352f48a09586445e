package com.zalverel.views;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Layout manager of the native post list: spanCount columns (1, or 2 on dual layouts).
 */
public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
