/*
 * Stand-in for MPAndroidChart 2.x's YAxis (a chart library that is not served): keeps its label
 * formatter, label count and lower end (NaN: taken from the data).
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {
    private YAxisValueFormatter mValueFormatter;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private float mAxisMinValue = Float.NaN;

    public YAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    /** count labels; force = exactly that many, evenly spaced. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public float getAxisMinValue() {
        return mAxisMinValue;
    }

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    /** true starts the axis at zero; false lets the data set its lower end again. */
    public void setStartAtZero(boolean startAtZero) {
        mAxisMinValue = startAtZero ? 0 : Float.NaN;
    }
}
