/*
 * Gson maps the reply's keys "0" and "1" to two groups of custom events, each with a name and its
 * events, an int id and a value string apiece; a group missing from the reply leaves its getter
 * returning null.
 */
package com.aldevio.android.tools.alert_data.types.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The custom events offered for the selected devices, in two groups.
 */
public class GetCustomEventsByDeviceResult {
    @SerializedName("0")
    private Group group0;
    @SerializedName("1")
    private Group group1;

    public Group get0() {
        return group0;
    }

    public Group get1() {
        return group1;
    }

    public static class Group {
        private String name;
        private List<CustomEventItem> items;

        public String getName() {
            return name;
        }

        public List<CustomEventItem> getItems() {
            return items;
        }
    }

    public static class CustomEventItem {
        private int id;
        private String value;

        public int getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }
}
