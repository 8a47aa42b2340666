package com.aldevio.android.models;

/**
 * An event reported for a device; position and readings are null when unknown.
 */
public class Event {
    public int     id;
    public String  device_name;
    public String  time;
    public String  name;
    public String  detail;
    public String  type;
    public String  address;
    public Double  latitude;
    public Double  longitude;
    public Double  altitude;
    public Integer speed;
}
