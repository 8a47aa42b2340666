/*
 * Stand-in for MPAndroidChart 2.x's AxisBase (a chart library that is not served): what both axes
 * have, the colour of their grid lines.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {
    private int mGridColor = Color.GRAY;

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }
}
