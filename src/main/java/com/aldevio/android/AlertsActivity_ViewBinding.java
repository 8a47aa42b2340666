/*
 * Connects an AlertsActivity's fields to views in its layout, looking each up by resource id, and
 * later releases them. Construction fills all six fields; unbind nulls them and may run only once
 * per binding.
 */
package com.aldevio.android;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenex.R;

public class AlertsActivity_ViewBinding implements Unbinder {
  private AlertsActivity target;

  public AlertsActivity_ViewBinding(AlertsActivity target) {
    // Searches the activity's whole window by using its decor view as the root.
    this(target, target.getWindow().getDecorView());
  }

  public AlertsActivity_ViewBinding(AlertsActivity target, View source) {
    this.target = target;

    target.back = Utils.findRequiredView(source, R.id.imageView_back, "field 'back'");
    target.addAlert = Utils.findRequiredView(source, R.id.addAlert, "field 'addAlert'");
    // Only the list is checked and cast to ListView; the others stay plain Views.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
    target.content_layout = Utils.findRequiredView(source, R.id.content_layout, "field 'content_layout'");
    target.loading_layout = Utils.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
    target.nodata_layout = Utils.findRequiredView(source, R.id.nodata_layout, "field 'nodata_layout'");
  }

  @Override
  public void unbind() {
    AlertsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind call throw above.
    this.target = null;

    target.back = null;
    target.addAlert = null;
    target.list = null;
    target.content_layout = null;
    target.loading_layout = null;
    target.nodata_layout = null;
  }
}
