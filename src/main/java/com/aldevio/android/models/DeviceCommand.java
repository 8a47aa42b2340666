package com.aldevio.android.models;

import java.util.List;

/**
 * One command a device accepts; attributes are its parameters, null when it takes none.
 */
public class DeviceCommand {
    private String title;
    private String type;
    private List<DeviceCommandAttribute> attributes;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public List<DeviceCommandAttribute> getAttributes() {
        return attributes;
    }
}
