package com.aldevio.android.models;

/**
 * One sensor reading of a device; value is the text shown.
 */
public class Sensor {
    public int    id;
    public String type;
    public String name;
    public String value;
    public String unit;

    public Sensor(int id, String type, String name, String value, String unit) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.value = value;
        this.unit = unit;
    }
}
