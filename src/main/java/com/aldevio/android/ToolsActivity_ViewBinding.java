/*
 * Binds ToolsActivity's back view and list to views found by id and clears them again in unbind.
 * Unbind may run only once; a second call throws IllegalStateException.
 */
package com.aldevio.android;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenex.R;

public class ToolsActivity_ViewBinding implements Unbinder {
  private ToolsActivity target;

  public ToolsActivity_ViewBinding(ToolsActivity target) {
    // With no root given, views are searched in the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ToolsActivity_ViewBinding(ToolsActivity target, View source) {
    this.target = target;

    target.back = Utils.findRequiredView(source, R.id.imageView_back, "field 'back'");
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
  }

  @Override
  public void unbind() {
    ToolsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.listview = null;
  }
}
