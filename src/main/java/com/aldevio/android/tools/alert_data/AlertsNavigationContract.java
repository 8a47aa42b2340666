/*
 * Sets the two sides of the alert add and edit screen. The view reports loading state, shows
 * snackbar messages, hands over the selected device ids and closes the activity. The presenter
 * supplies alert types, devices, schedules, notifications and geofences for the form. It saves a
 * new alert or edits an existing one, and holds the alert id being edited. Save and edit each come
 * in two overloads: one takes a single integer attribute value, the other an attribute name with
 * string values. Both also carry zone, scheduling and command settings.
 */
package com.aldevio.android.tools.alert_data;

import com.aldevio.android.base.BasePresenter;
import com.aldevio.android.base.BaseView;
import com.aldevio.android.tools.alert_data.model.add_alert.Device;
import com.aldevio.android.tools.alert_data.model.add_alert.Geofence;
import com.aldevio.android.tools.alert_data.model.add_alert.Notification;
import com.aldevio.android.tools.alert_data.model.add_alert.Schedule;
import com.aldevio.android.tools.alert_data.model.add_alert.Type;
import com.aldevio.android.tools.alert_data.model.edit_alert.Command;
import com.aldevio.android.tools.alert_data.model.edit_alert.EditAlertDataResult;
import com.aldevio.android.tools.alert_data.notifications.model.SelectedNotifications;
import com.aldevio.android.tools.alert_data.schedules.model.SelectedSchedules;

import java.util.ArrayList;
import java.util.Map;

public interface AlertsNavigationContract {
    interface View extends BaseView<Presenter> {
        void showSnackBar(String message);

        void finishActivity();

        void onLoadingStarted();

        void onLoadingFinished();

        ArrayList<Integer> getSelectedDeviceIds();

        /**
         * Lets the save action be started through the view, apart from the presenter's saveAlert
         * and editAlert calls.
         */
        void onSaveAlertClicked();
    }

    interface Presenter extends BasePresenter {
        ArrayList<Type> getTypes();

        ArrayList<Device> getDevices();

        ArrayList<Schedule> getSchedules();

        ArrayList<Notification> getNofitications();

        ArrayList<Geofence> getGeofences();

        /**
         * Overload for a type whose attribute is one number; the other overload carries the
         * attribute's name and the checked option values in its place, so callers choose by the
         * attribute's type.
         */
        void saveAlert(String alertName, String type, Integer attributeValue,
                       ArrayList<Integer> deviceIds,
                       Integer zone, ArrayList<Integer> zoneIds, Boolean scheduling,
                       SelectedSchedules selectedSchedules, SelectedNotifications selectedNotifications,
                       boolean commandActive, String commandType, Map<String, String> commandParameters);

        /**
         * Attribute values are strings here, while device and zone ids are integers.
         */
        void saveAlert(String alertName, String type, String attributeName, ArrayList<String> attributeValues,
                       ArrayList<Integer> deviceIds, Integer zone, ArrayList<Integer> zoneIds,
                       Boolean scheduling, SelectedSchedules selectedSchedules, SelectedNotifications selectedNotifications,
                       boolean commandActive, String commandType, Map<String, String> commandParameters);

        /**
         * These two flags tell callers whether the add-screen and edit-screen data are present
         * before they read the getters.
         */
        boolean isAddAlertDataDownloaded();

        boolean isEditAlertDataDownloaded();

        /**
         * Takes the same arguments as the integer-attribute saveAlert, led by the id of the alert
         * being changed.
         */
        void editAlert(Integer alertId, String alertName, String type, Integer attributeValue,
                       ArrayList<Integer> deviceIds,
                       Integer zone, ArrayList<Integer> zoneIds, Boolean scheduling,
                       SelectedSchedules selectedSchedules, SelectedNotifications selectedNotifications,
                       boolean commandActive, String commandType, Map<String, String> commandParameters);

        /**
         * Takes the same arguments as the string-values saveAlert, led by the id of the alert
         * being changed.
         */
        void editAlert(Integer alertId, String alertName, String type, String attributeName,
                ArrayList<String> attributeValues,
                ArrayList<Integer> deviceIds, Integer zone, ArrayList<Integer> zoneIds,
                Boolean scheduling, SelectedSchedules selectedSchedules, SelectedNotifications selectedNotifications,
                boolean commandActive, String commandType, Map<String, String> commandParameters);

        /**
         * The command fields that saveAlert and editAlert take as commandActive, commandType and
         * commandParameters relate to this command info.
         */
        Command getCommandInfo();

        void getData();

        /**
         * Takes a boxed Integer, while getAlertId returns a primitive int.
         */
        void setAlertId(Integer alertId);

        int getAlertId();

        /**
         * Holds the existing alert's data for the edit screen; isEditAlertDataDownloaded shows
         * whether it is present.
         */
        EditAlertDataResult getEditAlertData();
    }
}
