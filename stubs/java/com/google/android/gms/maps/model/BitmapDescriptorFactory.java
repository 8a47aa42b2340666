/*
 * Stand-in for the Google Maps SDK's BitmapDescriptorFactory (a renderer that cannot run here):
 * marker images are not drawn here (see BitmapDescriptor).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }
}
