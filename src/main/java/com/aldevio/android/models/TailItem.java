package com.aldevio.android.models;

/**
 * One point of a device's recent track.
 */
public class TailItem {
    public String lat;
    public String lng;
}
