package com.aldevio.android.tools.alert_data.model.edit_alert;

import com.aldevio.android.tools.alert_data.model.add_alert.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The command an alert sends to its devices (active, type, parameters) and the commands offered,
 * each with its parameters as attributes.
 */
public class Command {
    public boolean active;
    public String type;
    public Map<String, String> parameters = new HashMap<>();
    public ArrayList<Type> commands = new ArrayList<>();
}
