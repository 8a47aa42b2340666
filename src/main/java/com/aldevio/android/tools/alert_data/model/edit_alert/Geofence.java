package com.aldevio.android.tools.alert_data.model.edit_alert;

/**
 * A stored alert's geofence reference, by id.
 */
public class Geofence {
    private String id;

    public String getId() {
        return id;
    }
}
