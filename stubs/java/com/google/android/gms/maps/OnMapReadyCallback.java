/*
 * Stand-in for the Google Maps SDK's OnMapReadyCallback: told by SupportMapFragment.getMapAsync
 * which GoogleMap to use.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
