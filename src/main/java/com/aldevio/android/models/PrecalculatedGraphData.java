/*
 * Holds one sensor's readings: the constructor creates the timestamp and value lists empty, while
 * sensor_id, yVals and xVals stay null until assigned.
 */
package com.aldevio.android.models;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class PrecalculatedGraphData {
    public ArrayList<Long> sensorDataTimestamps;
    public ArrayList<Float> sensorDataValues;

    public ArrayList<Entry> yVals; //for mpandroid

    public String sensor_id;
    public ArrayList<String> xVals; //for mpandroid

    public PrecalculatedGraphData() {
        sensorDataTimestamps = new ArrayList<>();
        sensorDataValues = new ArrayList<>();
    }
}
