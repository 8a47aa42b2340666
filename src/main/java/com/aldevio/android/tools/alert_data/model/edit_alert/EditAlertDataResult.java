package com.aldevio.android.tools.alert_data.model.edit_alert;

import com.aldevio.android.tools.alert_data.model.add_alert.Type;

import java.util.List;

/**
 * A stored alert and the alert types in the add data's order, their defaults set to the alert's
 * values.
 */
public class EditAlertDataResult {
    private Item item;
    private List<Type> types;
    public Command command;

    public Item getItem() {
        return item;
    }

    public List<Type> getTypes() {
        return types;
    }
}
