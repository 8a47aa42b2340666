/*
 * Stand-in for the Google Maps SDK's Marker (a renderer that cannot run here): made by
 * GoogleMap.addMarker; keeps what is set on it; remove() takes it off its map.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String mId;
    private final List<Marker> mMapMarkers;
    private LatLng mPosition;
    private String mTitle;
    private boolean mVisible;
    private Object mTag;

    public Marker(String id, MarkerOptions options, List<Marker> mapMarkers) {
        mId = id;
        mMapMarkers = mapMarkers;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mVisible = options.mVisible;
    }

    public String getId() {
        return mId;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
