package com.aldevio.android.tools.alert_data.model.edit_alert;

/**
 * A stored alert's driver reference, by id.
 */
public class Driver {
    private String id;

    public String getId() {
        return id;
    }
}
