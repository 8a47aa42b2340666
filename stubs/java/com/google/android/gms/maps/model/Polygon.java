/*
 * Stand-in for the Google Maps SDK's Polygon (a renderer that cannot run here): made by
 * GoogleMap.addPolygon; keeps its outline, colours and visibility.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> mPoints;
    private final int mStrokeColor;
    private final int mFillColor;
    private boolean mVisible = true;

    public Polygon(PolygonOptions options) {
        mPoints = new ArrayList<>(options.mPoints);
        mStrokeColor = options.mStrokeColor;
        mFillColor = options.mFillColor;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
