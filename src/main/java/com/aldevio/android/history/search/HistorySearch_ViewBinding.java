/*
 * Binds the search screen's six annotated fields to their views by id and clears them again. The
 * one-argument constructor binds against the activity's decor view; the two-argument one looks
 * each id up in the given view and fails when one is absent or of the wrong type. Unbinding nulls
 * every field and may happen only once.
 */
package com.aldevio.android.history.search;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenex.R;

public class HistorySearch_ViewBinding implements Unbinder {
  private HistorySearch target;

  @UiThread
  public HistorySearch_ViewBinding(HistorySearch target) {
    // Uses the whole window's decor view as the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistorySearch_ViewBinding(HistorySearch target, View source) {
    this.target = target;

    // Throws if the id is missing or not a TextView; the quoted field name only feeds that error
    // message.
    target.dateFrom = Utils.findRequiredViewAsType(source, R.id.text_date_from, "field 'dateFrom'", TextView.class);
    target.dateTo = Utils.findRequiredViewAsType(source, R.id.text_date_to, "field 'dateTo'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mBack = Utils.findRequiredViewAsType(source, R.id.image_back, "field 'mBack'", ImageView.class);
    target.mStartSearch = Utils.findRequiredViewAsType(source, R.id.button_start_search, "field 'mStartSearch'", Button.class);
    target.mDeviceSpinner = Utils.findRequiredViewAsType(source, R.id.deviceSpinner, "field 'mDeviceSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    HistorySearch target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped first so a later unbind call hits the check above.
    this.target = null;

    target.dateFrom = null;
    target.dateTo = null;
    target.mProgressBar = null;
    target.mBack = null;
    target.mStartSearch = null;
    target.mDeviceSpinner = null;
  }
}
