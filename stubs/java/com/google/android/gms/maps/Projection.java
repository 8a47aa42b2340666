/*
 * Stand-in for the Google Maps SDK's Projection (a renderer that cannot run here): the region the
 * map's view shows around the camera, in Web Mercator with 256 dp tiles as the real map uses.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition mCamera;
    private final View mView;

    Projection(CameraPosition camera, View view) {
        mCamera = camera;
        mView = view;
    }

    public VisibleRegion getVisibleRegion() {
        double halfLng = 0;
        double halfY = 0;
        // A map whose view is gone shows no more than its camera target.
        if (mView != null) {
            double world = worldSize(mView, mCamera.zoom);
            halfLng = 180 * mView.getWidth() / world;
            halfY = Math.PI * mView.getHeight() / world;
        }
        double y = mercatorY(mCamera.target.latitude);
        return new VisibleRegion(new LatLngBounds(
                new LatLng(latitude(y - halfY), mCamera.target.longitude - halfLng),
                new LatLng(latitude(y + halfY), mCamera.target.longitude + halfLng)));
    }

    /** Width of the whole world in pixels at this zoom. */
    static double worldSize(View view, float zoom) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }
}
