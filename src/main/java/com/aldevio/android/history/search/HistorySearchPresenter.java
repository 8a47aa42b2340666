/*
 * Drives the history search screen: it asks the interactor for devices, turns the grouped result
 * into one spinner list, and seeds the date labels with today's range. It also opens date-time
 * pickers whose chosen values it formats back into the view. The from-picker computes the allowed
 * range that the to-picker then reuses, so the from-picker must be opened first for the to-picker
 * to have bounds. Search values pass straight to the view unless every field is empty.
 */
package com.aldevio.android.history.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.aldevio.android.MapActivity;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.models.Device;
import com.velmenex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Presenter to call data through interactor
 */

public class HistorySearchPresenter implements HistorySearchContract.HistorySearchPresenter, HistorySearchContract.GetDeviceIntractor.OnFinishedListener {

    public HistorySearchContract.MainView mainView;
    private static final String TAG = "HistorySearchPresenter";
    private HistorySearchContract.GetDeviceIntractor mGetDeviceIntractor;
    private Context mContext;
    /**
     * Both bounds stay null until getCustomFromDate runs, and getCustomToDate only reads them.
     */
    private Date currrentDate;
    private Date monthRangeDate;
    /**
     * Must match the pattern the view parses with, or its search parse fails.
     */
    public SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public HistorySearchPresenter(Context context, HistorySearchContract.MainView mainView, HistorySearchContract.GetDeviceIntractor getDeviceIntractor) {
        this.mContext = context;
        this.mainView = mainView;
        this.mGetDeviceIntractor = getDeviceIntractor;
    }

    @Override
    public void getDeviceList() {
        mainView.showProgress();
        mGetDeviceIntractor.getDeviceArrayList(this);
    }

    @Override
    public void getCustomFromDate(FragmentManager fragmentManager) {
        Calendar currentCal = Calendar.getInstance();
        currrentDate = currentCal.getTime();
        // Lower bound is two months back, e.g. 15 May 10:00 gives 15 March 10:00; Calendar clamps
        // the day, so 30 April gives the last day of February.
        currentCal.add(Calendar.MONTH, -2);
        monthRangeDate = currentCal.getTime();

        new SlideDateTimePicker.Builder(fragmentManager)
                .setListener(new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        mainView.setFromDate(simpleDateFormat.format(date));
                    }
                })
                .setInitialDate(new Date())
                .setIs24HourTime(true)
                .setMaxDate(currrentDate)
                .setMinDate(monthRangeDate)
                .build()
                .show();
    }

    @Override
    public void getCustomToDate(FragmentManager fragmentManager) {
        new SlideDateTimePicker.Builder(fragmentManager)
                .setListener(new SlideDateTimeListener() {
                    @Override
                    public void onDateTimeSet(Date date) {
                        mainView.setToDate(simpleDateFormat.format(date));
                    }
                })
                .setInitialDate(new Date())
                .setIs24HourTime(true)
                .setMaxDate(currrentDate)
                .setMinDate(monthRangeDate)
                .build()
                .show();
    }

    @Override
    public void getBack(Activity activity) {
        // Null guard so a missing activity is simply ignored.
        if (activity != null) {
            activity.onBackPressed();
        }

    }

    @Override
    public void getSearchValues(int deviceId, String fromDate, String fromTime, String toDate, String toTime) {
        // Error only when all four strings are empty; any single non-empty value lets the search
        // start.
        if (TextUtils.isEmpty(fromDate) && TextUtils.isEmpty(fromTime) && TextUtils.isEmpty(toDate) && TextUtils.isEmpty(toTime)) {
            mainView.showError();
        } else {
            mainView.startSearch(deviceId, fromDate, fromTime, toDate, toTime);
        }
    }

    @Override
    public void onFinished(ArrayList<GetDevicesItem> deviceGroups) {
        if (mainView == null) {
            mContext.startActivity(new Intent(mContext, MapActivity.class));
            Toast.makeText(mContext, mContext.getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
        } else {
            if (deviceGroups != null) {
                ArrayList<Device> deviceArrayList = new ArrayList<>();
                // Flattens every group's items into one list in group order, so a device listed in
                // two groups appears twice in the spinner.
                for (GetDevicesItem group : deviceGroups) {
                    deviceArrayList.addAll(group.items);
                }

                mainView.setSpinnerAdapter(deviceArrayList);
                //Calendar setup
                getTodayDates();
                mainView.hideProgress();
            } else {
                Log.e(TAG, "onResponse: result=null");
                mainView.hideProgress();
                mainView.showError();
            }
        }
    }

    @Override
    public void onFailure(Throwable t) {
        Log.d(TAG, "onFailure: error=" + t.getLocalizedMessage());
        mainView.showInterentError();
        // After the toast the map screen is launched, so a failed load leaves the search screen
        // behind.
        mContext.startActivity(new Intent(mContext, MapActivity.class));
        mainView.hideProgress();
    }

    /**
     * Sets today's date range
     */
    private void getTodayDates() {

        // The same Calendar is reused for both ends, so both fall on today; milliseconds are not
        // reset, but the minute-level format hides them.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        mainView.setFromDate(simpleDateFormat.format(calendar.getTime()));


        // Upper end is 23:45, not 23:59, giving e.g. "… 00:00" to "… 23:45".
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 45);
        calendar.set(Calendar.SECOND, 0);
        mainView.setToDate(simpleDateFormat.format(calendar.getTime()));

    }
}
