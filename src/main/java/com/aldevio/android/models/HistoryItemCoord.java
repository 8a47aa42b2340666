package com.aldevio.android.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One history point: position, speed, altitude and sensor readings; timestamp in milliseconds.
 */
public class HistoryItemCoord implements Serializable {
    public double lat;
    public double lng;
    public float speed;
    public float altitude;
    public long timestamp;
    public ArrayList<HistorySensorData> sensors_data;

    public long getTimestamp() {
        return timestamp;
    }
}
