package com.github.zalrefen.listview;

import android.view.View;

/**
 * The view of one row of a BaseListAdapter: created once, then bound to each item the row shows.
 */
public interface BaseViewHolder<T> {
    View createView();

    void bind(T item, int position);
}
