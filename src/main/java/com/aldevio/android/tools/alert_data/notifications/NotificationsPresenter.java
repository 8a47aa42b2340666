/*
 * Holds the notification-channel selection for the alert editor's notifications tab. It registers
 * itself with its view and stores the map as a whole.
 */
package com.aldevio.android.tools.alert_data.notifications;

import android.content.Context;

import com.aldevio.android.tools.alert_data.notifications.model.SelectedNotifications;

/**
 * Keeps the checked channels and their inputs.
 */
public class NotificationsPresenter implements NotificationsContract.Presenter {
    /**
     * Starts empty, so a read before any set gives no channels rather than null.
     */
    private SelectedNotifications mNotifications = new SelectedNotifications();

    public NotificationsPresenter(Context context, NotificationsContract.View view) {
        view.setPresenter(this);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setNotifications(SelectedNotifications notifications) {
        // Keeps the caller's map itself, not a copy.
        mNotifications = notifications;
    }

    @Override
    public SelectedNotifications getNotifications() {
        return mNotifications;
    }
}
