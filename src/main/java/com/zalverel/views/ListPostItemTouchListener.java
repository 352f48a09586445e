package com.zalverel.views;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zalverel.listener.OnPostSelectedListener;

/**
 * Turns a single tap on a RecyclerView row into OnPostSelectedListener.onPostSelected with the
 * row's adapter position. When the listener returns true the tap is consumed and the row itself
 * gets no click.
 */
public class ListPostItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private OnPostSelectedListener postSelectedListener;

    public ListPostItemTouchListener(Activity activity) {
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public void setPostSelectedListener(OnPostSelectedListener postSelectedListener) {
        this.postSelectedListener = postSelectedListener;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // The detector sees every event, so it reports true only for the UP that ends a tap.
        if (gestureDetector.onTouchEvent(e) && postSelectedListener != null) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                int position = rv.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    return postSelectedListener.onPostSelected(position);
                }
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
