package com.aldevio.android.models;

import android.graphics.Paint;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;

// A geofence drawn on the map: its polygon and its name label, shown and hidden together
public class PolygonWithName {
    private final Polygon mPolygon;
    private final Marker mMarker;

    public PolygonWithName(Polygon polygon, Paint paint, MarkerOptions markerOptions, Marker marker, Geofence geofence) {
        mPolygon = polygon;
        mMarker = marker;
    }

    public Polygon getPolygon() {
        return mPolygon;
    }

    public Marker getMarker() {
        return mMarker;
    }
}
