/*
 * Finds each view the activity needs in its layout by resource id and stores it in the matching
 * activity field, and clears those fields again on unbind. The one-argument constructor searches
 * the activity's decor view.
 */
package com.aldevio.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenex.R;
import com.aldevio.android.custom.SameSelectionSpinner;

public class SmsSendActivity_ViewBinding implements Unbinder {
  private SmsSendActivity target;

  @UiThread
  public SmsSendActivity_ViewBinding(SmsSendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SmsSendActivity_ViewBinding(SmsSendActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id fails here, with the quoted field name in the message.
    target.back = Utils.findRequiredView(source, R.id.imageView_back, "field 'back'");
    target.send = Utils.findRequiredView(source, R.id.imageView_send, "field 'send'");
    target.actvDeviceName = Utils.findRequiredViewAsType(source, R.id.autoCompleteTextView_devices_name, "field 'actvDeviceName'", AutoCompleteTextView.class);
    target.sssTemplate = Utils.findRequiredViewAsType(source, R.id.sameSelectionSpinner_type, "field 'sssTemplate'", SameSelectionSpinner.class);
    target.messageEt = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'messageEt'", EditText.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.sms_main_layout, "field 'mainLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SmsSendActivity target = this.target;
    // Unbinding twice throws; target is cleared first so a second call is caught.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.send = null;
    target.actvDeviceName = null;
    target.sssTemplate = null;
    target.messageEt = null;
    target.mainLayout = null;
  }
}
