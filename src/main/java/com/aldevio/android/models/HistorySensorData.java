package com.aldevio.android.models;

import java.io.Serializable;

/**
 * One reading of the sensor whose id it carries, at a history point.
 */
public class HistorySensorData implements Serializable {
    public String id;
    public Float value;
}
