/*
 * A ListView that measures itself to the full height of all its rows, so it can sit inside a
 * ScrollView without scrolling on its own.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewForEmbeddingInScrollView extends ListView {
    public ListViewForEmbeddingInScrollView(Context context) {
        super(context);
    }

    public ListViewForEmbeddingInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForEmbeddingInScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With AT_MOST and a huge bound, ListView measures every row and uses their summed height. The
     * shift keeps the bound within MeasureSpec's 30-bit size field, whose top two bits hold the
     * mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with a very large height limit so every row is laid out inside a ScrollView
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 4, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
