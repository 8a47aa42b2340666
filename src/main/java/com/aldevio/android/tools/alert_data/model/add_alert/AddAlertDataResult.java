package com.aldevio.android.tools.alert_data.model.add_alert;

import com.aldevio.android.tools.alert_data.model.edit_alert.Command;

import java.util.ArrayList;

/**
 * What a new alert can be made of: the account's devices, the alert types, geofences, schedules,
 * notification channels and the device commands.
 */
public class AddAlertDataResult {
    public ArrayList<Device> devices = new ArrayList<>();
    public ArrayList<Type> types = new ArrayList<>();
    public ArrayList<Geofence> geofences = new ArrayList<>();
    public ArrayList<Schedule> schedules = new ArrayList<>();
    public ArrayList<Notification> notifications = new ArrayList<>();
    public Command command;
}
