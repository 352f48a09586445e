/*
 * Shows every item of a ListAdapter as a direct child of this LinearLayout, with no view recycling
 * and no scrolling of its own. setAdapter moves the shared data-set observer to the new adapter
 * and rebuilds the children, and each later onChanged or onInvalidated from that adapter rebuilds
 * all of them again. Each child swaps between a normal and a pressed background while touched.
 * When its position is enabled, it also gets a click listener that reports the position and the
 * adapter's item id to the registered OnItemClickListener.
 */
package com.zalverel.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import zalverel.android.racingbiz.R;

public class LinearListView extends LinearLayout {
    private ListAdapter adapter;

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearListView(Context context) {
        this(context, null);
    }

    /**
     * Read once in setAdapter from areAllItemsEnabled; when true, the per-position isEnabled check
     * in setupChildren is skipped, so the value only changes when a new adapter is set.
     */
    private boolean mAreAllItemsSelectable;

    /**
     * One observer instance is moved between adapters, and both callbacks discard and recreate
     * every child rather than updating any in place.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public ListAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * The old adapter is unregistered first so its changes no longer rebuild this view; passing
     * null leaves no observer registered and clears all children.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }

        this.adapter = adapter;

        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataSetObserver);
            mAreAllItemsSelectable = this.adapter.areAllItemsEnabled();
        }

        setupChildren();
    }

    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    private void updateEmptyStatus(boolean empty) {
        if (empty) {
            this.setVisibility(VISIBLE);
        }
        else {
            this.setVisibility(VISIBLE);
        }
    }

    /**
     * Rebuilds from scratch, so an adapter with 3 items yields exactly 3 children added in
     * position order 0, 1, 2.
     */
    private void setupChildren() {
        this.removeAllViews();

        this.updateEmptyStatus((this.adapter == null) || this.adapter.isEmpty());

        if (this.adapter == null) {
            return;
        }

        for (int i = 0; i < this.adapter.getCount(); i++) {
             // A null convertView means the adapter never gets an old child to reuse.
             final View v = this.adapter.getView(i, null, this);
            v.setBackgroundResource(R.drawable.page_child);
            // Returning false lets the touch continue to the view's own handling, including the
            // click listener set below; this listener only swaps backgrounds.
            v.setOnTouchListener(new OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundResource(R.drawable.page_child_pressed);
                    }
                    else if(motionEvent.getAction() == MotionEvent.ACTION_UP ||
                            motionEvent.getAction() == MotionEvent.ACTION_CANCEL ||
                            motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        v.setBackgroundResource(R.drawable.page_child);
                    }

                    return false;
                }
            });
                    // Positions that fail this check get no click listener and so never reach
                    // itemClickListener.
                    if (mAreAllItemsSelectable  ||
                  adapter.isEnabled(i)) {
                v.setOnClickListener(new InternalOnClickListener(i));
            }
            // An index of -1 appends at the end, and passing true adds the child without
            // requesting a separate layout pass for it.
            this.addViewInLayout(v, -1, v.getLayoutParams(), true);
        }
    }

    /**
     * The position is fixed when the children are built, but the item id is looked up from the
     * current adapter at click time.
     */
    private class InternalOnClickListener implements OnClickListener {
        int mPosition;

        InternalOnClickListener(int position) {
            this.mPosition = position;
        }

        public void onClick(View v) {
            // A click is dropped silently when no listener is set or the adapter has been cleared.
            if ((itemClickListener != null) && (adapter != null)) {
                itemClickListener.onItemClick(LinearListView.this, v, this.mPosition, adapter.getItemId(this.mPosition));
            }
        }
    }

}
