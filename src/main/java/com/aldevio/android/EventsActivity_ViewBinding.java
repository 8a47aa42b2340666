/*
 * Binds the views of an events screen to fields of an EventsActivity and later clears them. The
 * constructor looks up each view by id under a root view and stores it directly in the activity's
 * fields. unbind nulls those same fields so the activity no longer holds the view tree.
 * Construction must come first, and unbind may run only once.
 */
package com.aldevio.android;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenex.R;

public class EventsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards marks the bindings as cleared.
   */
  private EventsActivity target;

  public EventsActivity_ViewBinding(EventsActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set on the window,
    // or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public EventsActivity_ViewBinding(EventsActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is not found under source or the view is not of the
    // given class; the string names the field in that error.
    target.todayLabel = Utils.findRequiredViewAsType(source, R.id.today_label, "field 'todayLabel'", TextView.class);
    target.yesterdyaLabel = Utils.findRequiredViewAsType(source, R.id.yesterday_label, "field 'yesterdyaLabel'", TextView.class);
    target.weekLabel = Utils.findRequiredViewAsType(source, R.id.week_label, "field 'weekLabel'", TextView.class);
    target.monthLabel = Utils.findRequiredViewAsType(source, R.id.month_label, "field 'monthLabel'", TextView.class);
    target.intervalLabel = Utils.findRequiredViewAsType(source, R.id.interval_label, "field 'intervalLabel'", TextView.class);
    target.fromToLayout = Utils.findRequiredViewAsType(source, R.id.from_to_layout, "field 'fromToLayout'", FrameLayout.class);
    // back, clearAllEvents and the three layouts are plain Views, so no type check is made for
    // them.
    target.back = Utils.findRequiredView(source, R.id.imageView_back, "field 'back'");
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    target.clearAllEvents = Utils.findRequiredView(source, R.id.clearAllEvents, "field 'clearAllEvents'");
    target.content_layout = Utils.findRequiredView(source, R.id.content_layout, "field 'content_layout'");
    target.loading_layout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
    target.nodata_layout = Utils.findRequiredView(source, R.id.nodata_layout, "field 'nodata_layout'");
    target.linearLayoutInterval = Utils.findRequiredViewAsType(source, R.id.interval_layout, "field 'linearLayoutInterval'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EventsActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that the guard above trips on any later call.
    this.target = null;

    target.todayLabel = null;
    target.yesterdyaLabel = null;
    target.weekLabel = null;
    target.monthLabel = null;
    target.intervalLabel = null;
    target.fromToLayout = null;
    target.back = null;
    target.list = null;
    target.clearAllEvents = null;
    target.content_layout = null;
    target.loading_layout = null;
    target.nodata_layout = null;
    target.linearLayoutInterval = null;
  }
}
