package com.aldevio.android.tools.alert_data.schedules;

import com.aldevio.android.base.BasePresenter;
import com.aldevio.android.base.BaseView;
import com.aldevio.android.tools.alert_data.schedules.model.SelectedSchedules;

/**
 * The alert editor's schedules tab: whether the alert keeps to schedules, and which.
 */
public interface SchedulesContract {
    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
        void enableScheduling();

        void setSchedulingEnabled(boolean enabled);

        boolean isSchedulingEnabled();

        void setSelectedSchedules(SelectedSchedules schedules);

        SelectedSchedules getSelectedSchedules();
    }
}
