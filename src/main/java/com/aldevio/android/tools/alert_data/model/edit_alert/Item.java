/*
 * Holds one stored alert as Gson fills it from the server's reply, read back only through getters.
 * Gson builds it with the class's no-argument constructor, so a key missing from the JSON leaves
 * the starting value given to the field here: empty lists, the unset markers, and a new empty
 * SelectedSchedules.
 */
package com.aldevio.android.tools.alert_data.model.edit_alert;

import com.aldevio.android.tools.alert_data.notifications.model.SelectedNotifications;
import com.aldevio.android.tools.alert_data.schedules.model.SelectedSchedules;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored alert as the editor reads it; "-" and -1 mean unset.
 */
public class Item {
    private String name;
    private List<Integer> devices = new ArrayList<>();
    private String type = "-";
    @SerializedName("events_custom")
    private ArrayList<EventCustom> eventsCustom = new ArrayList<>();
    private ArrayList<Geofence> geofences = new ArrayList<>();
    private ArrayList<Driver> drivers = new ArrayList<>();
    private String zone = "-";
    private List<Integer> zones = new ArrayList<>();
    private Integer schedule = -1;
    private SelectedSchedules schedules = new SelectedSchedules();
    /**
     * Has no starting value, so it is null when the stored alert carries no notifications, unlike
     * every other collection in this class.
     */
    private SelectedNotifications notifications;

    public String getName() {
        return name;
    }

    /**
     * The getters return the held lists themselves, so a caller that changes one changes this
     * item.
     */
    public List<Integer> getDevices() {
        return devices;
    }

    public String getType() {
        return type;
    }

    public List<EventCustom> getEventsCustom() {
        return eventsCustom;
    }

    public ArrayList<Geofence> getGeofences() {
        return geofences;
    }

    public ArrayList<Driver> getDrivers() {
        return drivers;
    }

    public String getZone() {
        return zone;
    }

    public List<Integer> getZones() {
        return zones;
    }

    public Integer getSchedule() {
        return schedule;
    }

    public SelectedSchedules getSchedules() {
        return schedules;
    }

    public SelectedNotifications getNotifications() {
        return notifications;
    }
}
