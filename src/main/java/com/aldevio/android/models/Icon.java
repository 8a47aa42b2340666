package com.aldevio.android.models;

/**
 * A device's marker image: path below the server base, size in dp.
 */
public class Icon {
    public String path;
    public int    width;
    public int    height;
}
