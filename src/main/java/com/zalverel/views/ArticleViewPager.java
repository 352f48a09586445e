package com.zalverel.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the article screen, one ArticleFragment per page.
 */
public class ArticleViewPager extends ViewPager {

    public ArticleViewPager(Context context) {
        super(context);
    }

    public ArticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
