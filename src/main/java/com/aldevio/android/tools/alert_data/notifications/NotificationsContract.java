package com.aldevio.android.tools.alert_data.notifications;

import com.aldevio.android.base.BasePresenter;
import com.aldevio.android.base.BaseView;
import com.aldevio.android.tools.alert_data.notifications.model.SelectedNotifications;

/**
 * The alert editor's notifications tab: the channels the alert notifies through.
 */
public interface NotificationsContract {
    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
        void setNotifications(SelectedNotifications notifications);

        SelectedNotifications getNotifications();
    }
}
