package com.aldevio.android.tools.alert_data.model.add_alert;

/**
 * A device the alert editor offers for checking.
 */
public class Device {
    public int id;
    public String name;
}
