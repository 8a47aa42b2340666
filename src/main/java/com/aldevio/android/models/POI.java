package com.aldevio.android.models;

// A point of interest of the account, as the POIs call sends it
public class POI {
    public String name;
    public double lat;
    public double lng;
}
