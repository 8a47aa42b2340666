/*
 * Stand-in for the Google Maps SDK's BitmapDescriptor (a renderer that cannot run here): the image
 * of a marker. Nothing draws markers here, so it carries no image.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
