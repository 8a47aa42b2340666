/*
 * Finds ViewHistoryChartActivity's back view and LineChart by id when constructed and sets both
 * fields to null in unbind. The target reference is dropped first, so a repeated unbind fails with
 * IllegalStateException instead of clearing twice.
 */
package com.aldevio.android;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.velmenex.R;

public class ViewHistoryChartActivity_ViewBinding implements Unbinder {
  private ViewHistoryChartActivity target;

  public ViewHistoryChartActivity_ViewBinding(ViewHistoryChartActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ViewHistoryChartActivity_ViewBinding(ViewHistoryChartActivity target, View source) {
    this.target = target;

    target.back = Utils.findRequiredView(source, R.id.imageView_back, "field 'back'");
    // Throws an exception naming the field if the chart id is missing or is not a LineChart.
    target.chart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chart'", LineChart.class);
  }

  @Override
  public void unbind() {
    ViewHistoryChartActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.chart = null;
  }
}
