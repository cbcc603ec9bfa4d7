/*
 * Mirrors a ListAdapter into a LinearLayout held by a HorizontalScrollView. Whenever the adapter
 * reports a change, it runs the adapter over every position again. It swaps in a child only where
 * the adapter returns a different view from the one shown. Click listeners are set only on views
 * newly put in place, and each one captures its position.
 */
package com.velvitra.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * The row of sticker and filter thumbnails: the adapter's item views in one row that scrolls
 * sideways. It keeps no selection of its own, so each item shows the selected state that the
 * adapter gave it; a tap on an item reaches the OnItemClickListener, with no parent view.
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout row;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener listener;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        // The LinearLayout is the scroll view's only direct child, as HorizontalScrollView allows
        // just one.
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showItems();
            }
        });
        showItems();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the adapter for each item again, handing it the view that the item shows now; a view
     * the adapter reuses keeps its place and so its click listener.
     */
    private void showItems() {
        for (int i = 0; i < adapter.getCount(); i++) {
            // getChildAt gives null past the last child, so on the first showing the adapter gets
            // no view to reuse and builds a new one.
            View shown = row.getChildAt(i);
            View item = adapter.getView(i, shown, row);
            if (item == shown) {
                continue;
            }
            row.removeView(shown);
            // Inserting at i keeps each child's index equal to its adapter position, which the
            // click listener relies on.
            row.addView(item, i);
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The id is read at click time, so it comes from the adapter's data as it
                        // is then.
                        listener.onItemClick(null, view, position, adapter.getItemId(position));
                    }
                }
            });
        }
    }
}
