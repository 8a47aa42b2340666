package com.aldevio.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One parameter of a device command: type is "select", "string" or "text"; options only for select.
 */
public class DeviceCommandAttribute {
    private String title;
    private String name;
    private String type;
    @SerializedName("default")
    private String defaultValue;
    private String description;
    private List<Option> options;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDefault() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public List<Option> getOptions() {
        return options;
    }
}
