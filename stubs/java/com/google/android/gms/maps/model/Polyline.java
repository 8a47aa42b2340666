/*
 * Stand-in for the Google Maps SDK's Polyline (a renderer that cannot run here): made by
 * GoogleMap.addPolyline; keeps its points, width (px), colour and visibility; remove() takes it off
 * its map.
 */
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> mMapPolylines;
    private List<LatLng> mPoints = new ArrayList<>();
    private float mWidth = 10;
    private int mColor = Color.BLACK;
    private boolean mVisible;

    public Polyline(PolylineOptions options, List<Polyline> mapPolylines) {
        mMapPolylines = mapPolylines;
        mVisible = options.mVisible;
    }

    public void remove() {
        mMapPolylines.remove(this);
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    public float getWidth() {
        return mWidth;
    }

    public void setWidth(float width) {
        mWidth = width;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
