/*
 * Stand-in for SlideDateTimePicker (a library that is not served), a small working replacement:
 * show() opens Android's date picker, then its time picker, both starting at the initial date; the
 * date picker keeps to the min and max dates (null: no bound), the picked moment is kept within
 * them and handed to the listener. Cancelling either picker tells the listener so.
 */
package com.github.jjobes.slidedatetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * The library shows the date and the time as two tabs of one sliding dialog, but this stub shows
 * Android's stock date and time dialogs one after the other.
 */
public class SlideDateTimePicker {
    private final FragmentManager mFragmentManager;
    private final SlideDateTimeListener mListener;
    private final Date mInitialDate;
    private final Date mMinDate;
    private final Date mMaxDate;
    private final boolean mIs24HourTime;

    private SlideDateTimePicker(Builder builder) {
        mFragmentManager = builder.mFragmentManager;
        mListener = builder.mListener;
        mInitialDate = builder.mInitialDate;
        mMinDate = builder.mMinDate;
        mMaxDate = builder.mMaxDate;
        mIs24HourTime = builder.mIs24HourTime;
    }

    /**
     * The library's show() throws at once on a null listener and starts at the current time when
     * no initial date is set. Here, a null initial date throws only when a dialog builds its
     * Calendar, and a null listener throws only when it is called.
     */
    public void show() {
        DateFragment fragment = new DateFragment();
        fragment.mPicker = this;
        // Kept across a configuration change, so the restored dialog still knows its picker
        fragment.setRetainInstance(true);
        fragment.show(mFragmentManager, DateFragment.class.getName());
    }

    private void showTimePicker(Context context, final int year, final int month, final int day) {
        Calendar initial = Calendar.getInstance();
        initial.setTime(mInitialDate);
        TimePickerDialog dialog = new TimePickerDialog(context, (view, hour, minute) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, day, hour, minute);
            Date date = picked.getTime();
            if (mMinDate != null && date.before(mMinDate)) {
                date = mMinDate;
            }
            if (mMaxDate != null && date.after(mMaxDate)) {
                date = mMaxDate;
            }
            mListener.onDateTimeSet(date);
        }, initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE), mIs24HourTime);
        dialog.setOnCancelListener(d -> mListener.onDateTimeCancel());
        dialog.show();
    }

    public static class Builder {
        private final FragmentManager mFragmentManager;
        private SlideDateTimeListener mListener;
        private Date mInitialDate;
        private Date mMinDate;
        private Date mMaxDate;
        private boolean mIs24HourTime;

        public Builder(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            mInitialDate = initialDate;
            return this;
        }

        public Builder setMinDate(Date minDate) {
            mMinDate = minDate;
            return this;
        }

        public Builder setMaxDate(Date maxDate) {
            mMaxDate = maxDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            mIs24HourTime = is24HourTime;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    /** The date step, a dialog in the FragmentManager given to the Builder; then the time step. */
    public static class DateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        SlideDateTimePicker mPicker;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar initial = Calendar.getInstance();
            initial.setTime(mPicker.mInitialDate);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, initial.get(Calendar.YEAR),
                    initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
            if (mPicker.mMinDate != null) {
                dialog.getDatePicker().setMinDate(mPicker.mMinDate.getTime());
            }
            if (mPicker.mMaxDate != null) {
                dialog.getDatePicker().setMaxDate(mPicker.mMaxDate.getTime());
            }
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            mPicker.showTimePicker(getActivity(), year, month, day);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            mPicker.mListener.onDateTimeCancel();
        }
    }
}
