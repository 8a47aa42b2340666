package com.aldevio.android.tools.alert_data.model.edit_alert;

/**
 * A stored alert's custom event reference, by id.
 */
public class EventCustom {
    private String id;

    public String getId() {
        return id;
    }
}
