/*
 * Stand-in for the Google Maps SDK's UiSettings (a renderer that cannot run here): keeps the map's
 * control and gesture switches the app sets.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mRotateGesturesEnabled = true;
    private boolean mMapToolbarEnabled = true;
    private boolean mMyLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return mRotateGesturesEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mMapToolbarEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }
}
