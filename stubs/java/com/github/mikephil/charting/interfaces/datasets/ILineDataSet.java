/*
 * Stand-in for MPAndroidChart 2.x's ILineDataSet (a chart library that is not served): a line
 * series as LineData holds it.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);
}
