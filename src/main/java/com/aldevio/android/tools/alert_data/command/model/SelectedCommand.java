package com.aldevio.android.tools.alert_data.command.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The command chosen in the command tab (null type: none) and its parameter values.
 */
public class SelectedCommand {
    public String type;
    public Map<String, String> parameters = new LinkedHashMap<>();

    public String getType() {
        return type;
    }

    public Map<String, String> getStringParameters() {
        return parameters;
    }
}
