package com.aldevio.android.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A geofence; coordinates is a JSON array of {lat, lng} points, coordinatesList is filled by the
 * map from it.
 */
public class Geofence {
    public int               active;
    public String            name;
    public String            polygon_color;
    public String            coordinates;
    public ArrayList<LatLng> coordinatesList;
}
