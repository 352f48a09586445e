/*
 * Backs a list of child pages with an ArrayAdapter that inflates or reuses each row, then replaces
 * the row's default text with the page title.
 */
package com.zalverel.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalverel.object.Page;

import java.util.List;

/**
 * Rows of a page's child pages, each showing the child's title. The row layout's root is the
 * TextView.
 */
public class PageChildAdapter extends ArrayAdapter<Page> {

    /**
     * Because no text view id is given, the layout's root must be a TextView; getView also casts
     * the row to one.
     */
    public PageChildAdapter(Context context, int layout, List<Page> pages) {
        super(context, layout, pages);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // ArrayAdapter would show Page.toString(), which is a debug dump.
        TextView row = (TextView) super.getView(position, convertView, parent);
        // A null title leaves the row empty, because TextView treats null text as empty.
        row.setText(getItem(position).getTitle());
        return row;
    }
}
