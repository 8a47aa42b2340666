/*
 * Adds cluster click handling on top of the map helper: tapping a cluster moves the camera to fit
 * all its items. Item clicks and info-window clicks are left to the default behaviour. Subclasses
 * must assign map before any clicks arrive.
 */
package com.aldevio.android.utils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.aldevio.android.models.MyClusterItem;

public abstract class MarkerClustering extends MapActivityHelper implements
        ClusterManager.OnClusterClickListener<MyClusterItem>,
        ClusterManager.OnClusterInfoWindowClickListener<MyClusterItem>,
        ClusterManager.OnClusterItemClickListener<MyClusterItem>,
        ClusterManager.OnClusterItemInfoWindowClickListener<MyClusterItem> {

    protected GoogleMap map;

    @Override
    public void onClusterInfoWindowClick(Cluster<MyClusterItem> cluster) {
    }

    @Override
    public boolean onClusterItemClick(MyClusterItem markerClusterItem) {
        // Returning false keeps the default marker click behaviour.
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(MyClusterItem markerClusterItem) {
    }

    @Override
    public boolean onClusterClick(Cluster<MyClusterItem> cluster) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // The bounds grow to cover every item position in the cluster.
        for (MyClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }

        // Bounds built from no points, a null map, or a map that has no size yet all throw here;
        // the error is printed and the click is still consumed.
        try {
            // 100 is the padding in pixels around the bounds.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning true tells the cluster manager the click is handled, so no default action
        // follows.
        return true;
    }
}
