/*
 * Finds each required view in a source view by id and stores it in a field of GpsSendActivity;
 * unbind sets those same fields back to null. The one-argument constructor uses the window's decor
 * view as the source, so the activity's layout must already be set. A required lookup throws if
 * its id is missing, and the message names the field it was for.
 */
package com.aldevio.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenex.R;
import com.aldevio.android.custom.SameSelectionSpinner;

/**
 * Binds the views of GpsSendActivity to its fields, and clears them again on unbind.
 */
public class GpsSendActivity_ViewBinding implements Unbinder {
  /**
   * This is null after unbind, so a second unbind throws IllegalStateException before touching any
   * field.
   */
  private GpsSendActivity target;

  @UiThread
  public GpsSendActivity_ViewBinding(GpsSendActivity target) {
    // The lookups search the whole window, so setContentView must run before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GpsSendActivity_ViewBinding(GpsSendActivity target, View source) {
    this.target = target;

    // Each typed lookup casts to the given class, so a view of another type at that id fails here
    // at bind time rather than later on use.
    target.actvDeviceName = Utils.findRequiredViewAsType(source, R.id.aCompleteTextViewDeviceNameSend, "field 'actvDeviceName'", AutoCompleteTextView.class);
    target.sssType = Utils.findRequiredViewAsType(source, R.id.sssType, "field 'sssType'", SameSelectionSpinner.class);
    target.llParameterContainer = Utils.findRequiredViewAsType(source, R.id.llOptionsSend, "field 'llParameterContainer'", LinearLayout.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main, "field 'mainLayout'", RelativeLayout.class);
    target.vSend = Utils.findRequiredView(source, R.id.vSend, "field 'vSend'");
    target.vBack = Utils.findRequiredView(source, R.id.vBack, "field 'vBack'");
    target.rlLoading = Utils.findRequiredView(source, R.id.rlLoading, "field 'rlLoading'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GpsSendActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actvDeviceName = null;
    target.sssType = null;
    target.llParameterContainer = null;
    target.mainLayout = null;
    target.vSend = null;
    target.vBack = null;
    target.rlLoading = null;
  }
}
