/*
 * Gson shape of the geofences answer; the list sits under items.geofences.
 */
package com.aldevio.android.api.responses;

import com.aldevio.android.models.Geofence;

import java.util.ArrayList;

public class GetGeofencesResult {
    public Items items;

    public static class Items {
        public ArrayList<Geofence> geofences;
    }
}
