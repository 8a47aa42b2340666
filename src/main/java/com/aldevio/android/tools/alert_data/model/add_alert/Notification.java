package com.aldevio.android.tools.alert_data.model.add_alert;

/**
 * A channel an alert can notify through; input tells whether it needs an address or number.
 */
public class Notification {
    public String id;
    public String name;
    public boolean input;
}
