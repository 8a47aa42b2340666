/*
 * Loads the data the alert editor's tabs need and turns their choices into an add or edit request.
 * getData fetches the add-alert data first and, only when an alert id other than -1 was set,
 * chains a second request for that alert's stored values. Each loading path ends with exactly one
 * onLoadingFinished call, either on success or through failed. The tabs read the loaded lists
 * through the getters. All four saveAlert and editAlert overloads funnel into send, which flattens
 * scalar values into a form-field map and passes the list values separately to the API. setAlertId
 * has to run before onCreate, because onCreate starts the load at once.
 */
package com.aldevio.android.tools.alert_data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.aldevio.android.api.API;
import com.aldevio.android.tools.alert_data.model.add_alert.AddAlertDataResult;
import com.aldevio.android.tools.alert_data.model.add_alert.Device;
import com.aldevio.android.tools.alert_data.model.add_alert.Geofence;
import com.aldevio.android.tools.alert_data.model.add_alert.Notification;
import com.aldevio.android.tools.alert_data.model.add_alert.Schedule;
import com.aldevio.android.tools.alert_data.model.add_alert.Type;
import com.aldevio.android.tools.alert_data.model.edit_alert.Command;
import com.aldevio.android.tools.alert_data.model.edit_alert.EditAlertDataResult;
import com.aldevio.android.tools.alert_data.notifications.model.SelectedNotifications;
import com.aldevio.android.tools.alert_data.schedules.model.SelectedSchedules;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;
import com.google.android.gms.common.internal.Preconditions;
import com.velmenex.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads what an alert can be made of (and, for an alert id other than -1, the stored alert) and
 * sends the alert the tabs make up to the server.
 */
public class AlertsNavigationPresenter implements AlertsNavigationContract.Presenter {
    /**
     * Used for the API client, DataSaver, the language lookup and string resources.
     */
    private final Context mContext;
    private final AlertsNavigationContract.View mView;
    /**
     * Default-constructed so the getters have an object to read before the download finishes. A
     * successful response replaces it.
     */
    private AddAlertDataResult mAddAlertData = new AddAlertDataResult();
    /**
     * Set once the add data has arrived and never reset, even if the later edit request fails.
     */
    private boolean mAddAlertDataDownloaded;
    /**
     * Stays null until the edit request succeeds. isEditAlertDataDownloaded and getCommandInfo
     * both test this null.
     */
    private EditAlertDataResult mEditAlertData;
    /**
     * -1 means a new alert, so getData skips the edit request.
     */
    private int mAlertId = -1;

    public AlertsNavigationPresenter(Context context, AlertsNavigationContract.View view) {
        mContext = context;
        // Fails at construction on a null view. It then registers this presenter with the view, so
        // the view can call back into it.
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void onCreate() {
        // Loading starts here, so the alert id must already be set by now.
        getData();
    }

    @Override
    public void onResume() {
    }

    private String apiKey() {
        // Read from DataSaver on every request and cast to String.
        return (String) DataSaver.getInstance(mContext).load("api_key");
    }

    /**
     * Loads the add-alert data, then the edit data when an alert is edited; the view is told when
     * both have arrived or a call failed.
     */
    @Override
    public void getData() {
        // The loading state opened here is closed on every branch below: add-only success, edit
        // success, or failed.
        mView.onLoadingStarted();
        API.getAlertsApi(mContext).getAddAlertData(apiKey(), LanguageHelper.getLanguage(mContext))
                .enqueue(new Callback<AddAlertDataResult>() {
                    @Override
                    public void onResponse(@NonNull Call<AddAlertDataResult> call, @NonNull Response<AddAlertDataResult> response) {
                        // An HTTP error or an empty body gives the generic error. Only a transport
                        // failure in onFailure gives the network message.
                        if (!response.isSuccessful() || response.body() == null) {
                            failed(R.string.errorHappened);
                            return;
                        }
                        mAddAlertData = response.body();
                        // Set before the edit request, so a failed edit request still leaves the
                        // add data marked as downloaded.
                        mAddAlertDataDownloaded = true;
                        // For example, with mAlertId -1 loading ends here. With mAlertId 42
                        // loading continues into getEditData for alert 42.
                        if (mAlertId == -1) {
                            mView.onLoadingFinished();
                        } else {
                            getEditData();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<AddAlertDataResult> call, @NonNull Throwable t) {
                        failed(R.string.check_network_connection);
                    }
                });
    }

    private void getEditData() {
        // Chained after the add data succeeds, so the edit values arrive only once the lists they
        // refer to are present.
        API.getAlertsApi(mContext).getEditAlertData(apiKey(), LanguageHelper.getLanguage(mContext), mAlertId)
                .enqueue(new Callback<EditAlertDataResult>() {
                    @Override
                    public void onResponse(@NonNull Call<EditAlertDataResult> call, @NonNull Response<EditAlertDataResult> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            failed(R.string.errorHappened);
                            return;
                        }
                        mEditAlertData = response.body();
                        mView.onLoadingFinished();
                    }

                    @Override
                    public void onFailure(@NonNull Call<EditAlertDataResult> call, @NonNull Throwable t) {
                        failed(R.string.check_network_connection);
                    }
                });
    }

    /**
     * Loading is ended before the error is shown.
     */
    private void failed(int message) {
        mView.onLoadingFinished();
        mView.onError(message);
    }

    @Override
    public ArrayList<Type> getTypes() {
        // The getters return the result's own lists, not copies.
        return mAddAlertData.types;
    }

    @Override
    public ArrayList<Device> getDevices() {
        return mAddAlertData.devices;
    }

    @Override
    public ArrayList<Schedule> getSchedules() {
        return mAddAlertData.schedules;
    }

    @Override
    public ArrayList<Notification> getNofitications() {
        return mAddAlertData.notifications;
    }

    @Override
    public ArrayList<Geofence> getGeofences() {
        return mAddAlertData.geofences;
    }

    // Values come in the positions the activity sends them: type name, attribute value, zone,
    // zone geofence ids, scheduling flag, ..., command active, command type, command parameters.
    @Override
    public void saveAlert(String alertName, String type, Integer attributeValue, ArrayList<Integer> deviceIds,
                          Integer zone, ArrayList<Integer> zoneIds, Boolean scheduling,
                          SelectedSchedules selectedSchedules, SelectedNotifications selectedNotifications,
                          boolean commandActive, String commandType, Map<String, String> commandParameters) {
        // Numeric-attribute variant: attributeName and attributeValues are passed as null.
        send(null, alertName, type, null, attributeValue, null, deviceIds, zone, zoneIds, scheduling,
                selectedSchedules, selectedNotifications, commandActive, commandType, commandParameters);
    }

    @Override
    public void saveAlert(String alertName, String type, String attributeName, ArrayList<String> attributeValues,
                          ArrayList<Integer> deviceIds, Integer zone, ArrayList<Integer> zoneIds,
                          Boolean scheduling, SelectedSchedules selectedSchedules, SelectedNotifications selectedNotifications,
                          boolean commandActive, String commandType, Map<String, String> commandParameters) {
        // List-attribute variant: attributeValue is passed as null, so send omits the
        // attribute_value field.
        send(null, alertName, type, attributeName, null, attributeValues, deviceIds, zone, zoneIds, scheduling,
                selectedSchedules, selectedNotifications, commandActive, commandType, commandParameters);
    }

    @Override
    public void editAlert(Integer alertId, String alertName, String type, Integer attributeValue,
                          ArrayList<Integer> deviceIds, Integer zone, ArrayList<Integer> zoneIds, Boolean scheduling,
                          SelectedSchedules selectedSchedules, SelectedNotifications selectedNotifications,
                          boolean commandActive, String commandType, Map<String, String> commandParameters) {
        // Same as the numeric saveAlert, but the non-null alertId makes send choose the edit
        // request.
        send(alertId, alertName, type, null, attributeValue, null, deviceIds, zone, zoneIds, scheduling,
                selectedSchedules, selectedNotifications, commandActive, commandType, commandParameters);
    }

    @Override
    public void editAlert(Integer alertId, String alertName, String type, String attributeName,
                          ArrayList<String> attributeValues, ArrayList<Integer> deviceIds, Integer zone,
                          ArrayList<Integer> zoneIds, Boolean scheduling, SelectedSchedules selectedSchedules,
                          SelectedNotifications selectedNotifications, boolean commandActive, String commandType,
                          Map<String, String> commandParameters) {
        // Same as the list saveAlert, but the non-null alertId makes send choose the edit request.
        send(alertId, alertName, type, attributeName, null, attributeValues, deviceIds, zone, zoneIds, scheduling,
                selectedSchedules, selectedNotifications, commandActive, commandType, commandParameters);
    }

    /**
     * Sends a new alert (alertId null) or the changed one; on success the view says so and closes.
     */
    private void send(Integer alertId, String name, String type, String attributeName, Integer attributeValue,
                      ArrayList<String> attributeValues, ArrayList<Integer> deviceIds, Integer zone,
                      ArrayList<Integer> zoneIds, Boolean scheduling, SelectedSchedules schedules,
                      SelectedNotifications notifications, boolean commandActive, String commandType,
                      Map<String, String> commandParameters) {
        // A LinkedHashMap keeps the fields in insertion order, and a repeated key replaces the
        // earlier value.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("name", name);
        fields.put("type", type);
        // Attribute name, attribute value and zone are only added when non-null, so each overload
        // sends just its own kind of attribute.
        if (attributeName != null) {
            fields.put("attribute", attributeName);
        }
        if (attributeValue != null) {
            fields.put("attribute_value", String.valueOf(attributeValue));
        }
        if (zone != null) {
            fields.put("zone", String.valueOf(zone));
        }
        // A null scheduling flag is sent as "0", because Boolean.TRUE.equals(null) is false.
        fields.put("schedule", Boolean.TRUE.equals(scheduling) ? "1" : "0");
        // Each notification entry becomes a bracketed key; for example, key email becomes
        // notifications[email]. notifications must not be null here.
        for (Map.Entry<String, String> notification : notifications.entrySet()) {
            fields.put("notifications[" + notification.getKey() + "]", notification.getValue());
        }
        fields.put("command[active]", commandActive ? "1" : "0");
        fields.put("command[type]", commandType);
        // For example, parameter key speed becomes command[parameters][speed]. commandParameters
        // must not be null.
        for (Map.Entry<String, String> parameter : commandParameters.entrySet()) {
            fields.put("command[parameters][" + parameter.getKey() + "]", parameter.getValue());
        }
        // A single callback serves both the add request and the edit request.
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // Only a successful response closes the activity.
                if (response.isSuccessful()) {
                    mView.showSnackBar(mContext.getString(R.string.alert_saved));
                    mView.finishActivity();
                } else {
                    mView.showSnackBar("");
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                // A transport failure shows the network error and keeps the editor open with its
                // choices.
                mView.onError(R.string.check_network_connection);
            }
        };
        // A null alertId sends an add request. Otherwise the stored alert with that id is edited.
        // The lists travel as separate arguments beside the field map.
        if (alertId == null) {
            API.getAlertsApi(mContext).addAlert(apiKey(), LanguageHelper.getLanguage(mContext), fields, deviceIds,
                    attributeValues, zoneIds, schedules).enqueue(callback);
        } else {
            API.getAlertsApi(mContext).editAlert(apiKey(), LanguageHelper.getLanguage(mContext), alertId, fields,
                    deviceIds, attributeValues, zoneIds, schedules).enqueue(callback);
        }
    }

    @Override
    public boolean isAddAlertDataDownloaded() {
        // Stays true once the add data has arrived.
        return mAddAlertDataDownloaded;
    }

    @Override
    public boolean isEditAlertDataDownloaded() {
        // Derived purely from whether the edit result has been stored.
        return mEditAlertData != null;
    }

    /**
     * The stored alert's command when an alert is edited, else the commands a new alert can send.
     */
    @Override
    public Command getCommandInfo() {
        // Falls back to the add data's command when the edit result is missing or has no command.
        return mEditAlertData != null && mEditAlertData.command != null ? mEditAlertData.command : mAddAlertData.command;
    }

    @Override
    public void setAlertId(Integer alertId) {
        // The Integer is unboxed into the int field, so passing null throws.
        mAlertId = alertId;
    }

    @Override
    public int getAlertId() {
        return mAlertId;
    }

    @Override
    public EditAlertDataResult getEditAlertData() {
        // Null until the edit request has succeeded.
        return mEditAlertData;
    }
}
