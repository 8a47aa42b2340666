package com.aldevio.android.tools.alert_data.model.add_alert;

/**
 * A schedule the alert editor offers for checking.
 */
public class Schedule {
    public int id;
    public String name;
}
