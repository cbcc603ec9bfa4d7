package com.velvitra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The row of sticker and filter thumbnails: an AdapterView that lays its items in a row.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {
    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
