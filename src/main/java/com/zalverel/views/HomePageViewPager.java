package com.zalverel.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of the navigation tabs. Swiping between pages works only while enabled is true;
 * tapping a tab still changes the page.
 */
public class HomePageViewPager extends ViewPager {

    public boolean enabled = true;

    public HomePageViewPager(Context context) {
        super(context);
    }

    public HomePageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enabled && super.onInterceptTouchEvent(ev);
    }
}
