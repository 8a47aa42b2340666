/*
 * Binds HistoryFragment's interval labels, custom range views, overlays and stats list to their
 * views in history_fragment_layout, and clears them again in unbind (once only).
 */
package com.aldevio.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenex.R;

/**
 * Holds the fragment whose fields it filled until unbind; null afterwards.
 */
public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  /**
   * Looks up each view in source by id and stores it in the fragment's matching field. The
   * ButterKnife lookups throw if an id is missing from the layout or the view has another class,
   * so a layout change fails here, at bind time.
   */
  @UiThread
  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;

    target.todayLabel = Utils.findRequiredViewAsType(source, R.id.today_label, "field 'todayLabel'", TextView.class);
    // The quoted text only feeds the error message; the assignment itself must name the fragment's
    // field exactly as declared.
    target.yesterdyaLabel = Utils.findRequiredViewAsType(source, R.id.yesterday_label, "field 'yesterdyaLabel'", TextView.class);
    target.weekLabel = Utils.findRequiredViewAsType(source, R.id.week_label, "field 'weekLabel'", TextView.class);
    target.monthLabel = Utils.findRequiredViewAsType(source, R.id.month_label, "field 'monthLabel'", TextView.class);
    target.intervalLabel = Utils.findRequiredViewAsType(source, R.id.interval_label, "field 'intervalLabel'", TextView.class);
    target.fromDateTextView = Utils.findRequiredViewAsType(source, R.id.from_date_text, "field 'fromDateTextView'", TextView.class);
    target.toDateTextView = Utils.findRequiredViewAsType(source, R.id.to_date_text, "field 'toDateTextView'", TextView.class);
    // startSearch is bound as a plain View, so a view of any class under this id is accepted.
    target.startSearch = Utils.findRequiredView(source, R.id.start_search, "field 'startSearch'");
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", RelativeLayout.class);
    target.noDataLayout = Utils.findRequiredViewAsType(source, R.id.no_data_layout, "field 'noDataLayout'", RelativeLayout.class);
    target.fromToLayout = Utils.findRequiredViewAsType(source, R.id.from_to_layout, "field 'fromToLayout'", FrameLayout.class);
    target.stats_list = Utils.findRequiredViewAsType(source, R.id.stats_list, "field 'stats_list'", ExpandableListView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryFragment target = this.target;
    // A second unbind throws instead of passing quietly, because the first one already set target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to its view hierarchy, so those views
    // can be collected while the fragment object lives on.
    target.todayLabel = null;
    target.yesterdyaLabel = null;
    target.weekLabel = null;
    target.monthLabel = null;
    target.intervalLabel = null;
    target.fromDateTextView = null;
    target.toDateTextView = null;
    target.startSearch = null;
    target.loadingLayout = null;
    target.noDataLayout = null;
    target.fromToLayout = null;
    target.stats_list = null;
    target.contentLayout = null;
  }
}
