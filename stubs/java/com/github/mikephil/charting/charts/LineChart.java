/*
 * Stand-in for MPAndroidChart 2.x's LineChart (a chart library that is not served): a View that
 * keeps the data, axes, legend, marker view and settings given to it, for the app and a test to
 * read (getData() is what the chart shows). Nothing is drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends View {
    // Each zoom step scales the chart by this much around its centre
    private static final float ZOOM_STEP = 1.4f;

    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private LineData mData;
    private MarkerView mMarkerView;
    private String mDescription = "";
    private boolean mDrawGridBackground = true;
    private int mGridBackgroundColor;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    private boolean mHighlightPerTapEnabled = true;
    private float mZoom = 1;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
    }

    /** Drops the data; settings stay. */
    public void clear() {
        mData = null;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public MarkerView getMarkerView() {
        return mMarkerView;
    }

    public void setMarkerView(MarkerView markerView) {
        mMarkerView = markerView;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return mDrawGridBackground;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public int getGridBackgroundColor() {
        return mGridBackgroundColor;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoom;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    /** How far the chart is zoomed in: 1 shows all of it. */
    public float getZoom() {
        return mZoom;
    }

    public void zoomIn() {
        mZoom *= ZOOM_STEP;
    }

    /** Zooms out one step, never past the whole chart. */
    public void zoomOut() {
        mZoom = Math.max(1, mZoom / ZOOM_STEP);
    }
}
