/*
 * Binds and releases the nine view fields of MapActivityHelper. The constructor looks each id up
 * under a root view and assigns it, failing at once if a view is missing or has another type.
 * unbind then drops every reference and refuses a second call. Bindings must therefore be made
 * after the content view is set, and released at most once.
 */
package com.aldevio.android.utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenex.R;

public class MapActivityHelper_ViewBinding implements Unbinder {
  private MapActivityHelper target;

  @UiThread
  public MapActivityHelper_ViewBinding(MapActivityHelper target) {
    // With no root given, the lookup searches the whole activity window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MapActivityHelper_ViewBinding(MapActivityHelper target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has a different class; the
    // quoted field text names the field in that error.
    target.slidingNavigation = Utils.findRequiredViewAsType(source, R.id.sliding_navigation, "field 'slidingNavigation'", RelativeLayout.class);
    target.closeSlidingNavLayout = Utils.findRequiredViewAsType(source, R.id.close_sliding_icon_layout, "field 'closeSlidingNavLayout'", FrameLayout.class);
    target.eventsCloseClickzoneLayout = Utils.findRequiredViewAsType(source, R.id.events_close_clickzones_layout, "field 'eventsCloseClickzoneLayout'", RelativeLayout.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.control_layout, "field 'controlLayout'", LinearLayout.class);
    target.mapNavigationButton = Utils.findRequiredViewAsType(source, R.id.map_navigation_button, "field 'mapNavigationButton'", ImageView.class);
    target.objectDetailsNavigationButton = Utils.findRequiredViewAsType(source, R.id.object_details_navigation_button, "field 'objectDetailsNavigationButton'", ImageView.class);
    target.historyNavigationButton = Utils.findRequiredViewAsType(source, R.id.history_navigation_button, "field 'historyNavigationButton'", ImageView.class);
    target.notificationsNavigationButton = Utils.findRequiredViewAsType(source, R.id.notifications_navigation_button, "field 'notificationsNavigationButton'", ImageView.class);
    target.rvDeviceSensors = Utils.findRequiredViewAsType(source, R.id.recyclerView_device_senors, "field 'rvDeviceSensors'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapActivityHelper target = this.target;
    // Clearing target before nulling the fields makes any second unbind throw instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field lets the views be released even while the activity object stays
    // reachable.
    target.slidingNavigation = null;
    target.closeSlidingNavLayout = null;
    target.eventsCloseClickzoneLayout = null;
    target.controlLayout = null;
    target.mapNavigationButton = null;
    target.objectDetailsNavigationButton = null;
    target.historyNavigationButton = null;
    target.notificationsNavigationButton = null;
    target.rvDeviceSensors = null;
  }
}
