/*
 * A chart marker that shows the highlighted value as a whole number, drawn with its bottom centre
 * on the touched point.
 */
package com.aldevio.android.history.fragment_graph;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.velmenex.R;

/**
 * The bubble over a highlighted chart value: shows the value, centred above the point.
 */
public class CustomMarkerView extends MarkerView {

    private TextView mValue;

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        mValue = (TextView) findViewById(R.id.marker_value);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Math.round takes the nearest integer; for example, 12.5 gives 13 and 12.4 gives 12.
        mValue.setText(String.valueOf(Math.round(e.getVal())));
    }

    @Override
    public int getXOffset(float xpos) {
        // Negative offsets shift the marker left by half its width and up by its full height.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        return -getHeight();
    }
}
