package com.aldevio.android.tools.alert_data.model.add_alert;

/**
 * A geofence the alert editor offers for checking.
 */
public class Geofence {
    public int id;
    public String name;
}
