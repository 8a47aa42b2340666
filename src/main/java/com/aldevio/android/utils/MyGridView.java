/*
 * A GridView that, when its height is wrap_content, measures against a very large upper limit
 * instead of the parent's limit, so it grows tall enough to show all its rows.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.LinearLayout;

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMeasureSpec_custom;

        // WRAP_CONTENT is the shared ViewGroup value, so this check works under any parent; the
        // layout params must already be set.
        if (getLayoutParams().height == LinearLayout.LayoutParams.WRAP_CONTENT) {
            // The size part of a MeasureSpec holds only 30 bits, so shifting MAX_VALUE right by
            // two gives the largest size that fits beside the mode bits.
            heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        } else {
            heightMeasureSpec_custom = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
    }
}
