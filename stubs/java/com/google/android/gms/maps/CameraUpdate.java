/*
 * Stand-in for the Google Maps SDK's CameraUpdate (a renderer that cannot run here): a change of
 * the camera's target and/or zoom, or a fit of bounds into the map's view less a padding.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng mTarget;       // null keeps the target
    private final float mZoom;          // NaN keeps the zoom
    private final LatLngBounds mBounds; // when set, target and zoom come from fitting it
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    CameraPosition apply(CameraPosition camera, View view) {
        if (mBounds == null) {
            return new CameraPosition(mTarget != null ? mTarget : camera.target,
                    Float.isNaN(mZoom) ? camera.zoom : mZoom);
        }
        // Like the real map, bounds cannot be fitted before the map's view has a size.
        int width = view == null ? 0 : view.getWidth() - 2 * mPadding;
        int height = view == null ? 0 : view.getHeight() - 2 * mPadding;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("map view has no size to fit the bounds in");
        }
        double south = Projection.mercatorY(mBounds.southwest.latitude);
        double north = Projection.mercatorY(mBounds.northeast.latitude);
        double west = mBounds.southwest.longitude;
        double east = mBounds.northeast.longitude;
        // At zoom z the world is tile * 2^z pixels across: 360 degrees of longitude, 2 pi of y.
        double tile = Projection.worldSize(view, 0);
        double zoom = Math.min(Math.log(width * 360 / ((east - west) * tile)),
                Math.log(height * 2 * Math.PI / ((north - south) * tile))) / Math.log(2);
        return new CameraPosition(new LatLng(Projection.latitude((south + north) / 2), (west + east) / 2),
                (float) zoom);
    }
}
