/*
 * Stand-in for MPAndroidChart 2.x's XAxis (a chart library that is not served): keeps the side of
 * the chart its labels are on.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private XAxisPosition mPosition = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public enum XAxisPosition {
        TOP, BOTTOM
    }
}
