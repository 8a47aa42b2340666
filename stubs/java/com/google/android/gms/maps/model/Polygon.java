/*
 * Stand-in for the Google Maps SDK's Polygon (a renderer that cannot run here): made by
 * GoogleMap.addPolygon; keeps its outline, colours and visibility; remove() takes it off its map.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> mMapPolygons;
    private final List<LatLng> mPoints;
    private final int mStrokeColor;
    private final int mFillColor;
    private boolean mVisible = true;

    public Polygon(PolygonOptions options, List<Polygon> mapPolygons) {
        mMapPolygons = mapPolygons;
        mPoints = new ArrayList<>(options.mPoints);
        mStrokeColor = options.mStrokeColor;
        mFillColor = options.mFillColor;
    }

    public void remove() {
        mMapPolygons.remove(this);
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
