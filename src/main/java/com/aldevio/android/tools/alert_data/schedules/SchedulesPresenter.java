/*
 * Keeps the schedules tab's state: the scheduling flag, false until set, and the list of checked
 * schedule ids; the constructor registers it with the view.
 */
package com.aldevio.android.tools.alert_data.schedules;

import android.content.Context;

import com.aldevio.android.tools.alert_data.schedules.model.SelectedSchedules;

/**
 * Keeps the scheduling switch and the ids of the checked schedules.
 */
public class SchedulesPresenter implements SchedulesContract.Presenter {
    private boolean mSchedulingEnabled;
    private SelectedSchedules mSelectedSchedules = new SelectedSchedules();

    public SchedulesPresenter(Context context, SchedulesContract.View view) {
        view.setPresenter(this);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Only ever turns the flag on, whereas setSchedulingEnabled, which the switch calls, sets it
     * either way.
     */
    @Override
    public void enableScheduling() {
        mSchedulingEnabled = true;
    }

    @Override
    public void setSchedulingEnabled(boolean enabled) {
        mSchedulingEnabled = enabled;
    }

    @Override
    public boolean isSchedulingEnabled() {
        return mSchedulingEnabled;
    }

    @Override
    public void setSelectedSchedules(SelectedSchedules schedules) {
        // Takes the caller's list object itself, so the checklist then edits that list.
        mSelectedSchedules = schedules;
    }

    @Override
    public SelectedSchedules getSelectedSchedules() {
        return mSelectedSchedules;
    }
}
