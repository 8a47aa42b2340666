/*
 * Stand-in for the Google Maps SDK's PolylineOptions: whether a new polyline is visible.
 */
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    boolean mVisible = true;

    public PolylineOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }
}
