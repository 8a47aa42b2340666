package com.aldevio.android.tools.alert_data.model.add_alert;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An alert type (or a device command) as the server offers it: its key, a title and its attributes;
 * the alert editor uses the first attribute only.
 */
public class Type {
    private String type;
    private String title;
    private List<Attribute> attributes;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    /**
     * A value the type asks for: "integer" (typed), "multiselect" (options) or "custom" (custom
     * events of the selected devices).
     */
    public static class Attribute {
        private String name;
        private String type;
        private List<Option> options;
        @SerializedName("default")
        private Default _default;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public List<Option> getOptions() {
            return options;
        }

        public Default get_default() {
            return _default;
        }
    }

    public static class Option {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class Default {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
