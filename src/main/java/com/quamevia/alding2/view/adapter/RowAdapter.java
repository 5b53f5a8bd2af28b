/*
 * Shared base of the list adapters. It holds the context, item list and row layout, and returns
 * items by position. getView reuses rows, inflating only when none is given, and always delegates
 * to bind.
 */
package com.quamevia.alding2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

// Rows of a list that its screen fills, one layout for each item; bind shows an item in its row.
public abstract class RowAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;
    private final int layout;

    protected RowAdapter(Context context, List<T> items, int layout) {
        this.context = context;
        // The caller's list is kept, not copied, so changes to it must be followed by notifying
        // the adapter.
        this.items = items;
        this.layout = layout;
    }

    protected abstract void bind(View row, T item, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        // bind runs for fresh and recycled rows alike, so it must set every field it shows.
        bind(convertView, items.get(position), position);
        return convertView;
    }
}
