package com.aldevio.android.models;

/**
 * A sensor of the history answer; the spinner shows it by name, sufix follows its values.
 */
public class HistorySensor {
    public String id;
    public String name;
    public String sufix;

    public HistorySensor(String id, String name, String sufix) {
        this.id = id;
        this.name = name;
        this.sufix = sufix;
    }

    @Override
    public String toString() {
        return name;
    }
}
