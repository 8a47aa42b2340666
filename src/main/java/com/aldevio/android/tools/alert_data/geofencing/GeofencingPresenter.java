/*
 * Holds the geofencing tab's zone type and the ids of the checked geofences. The fragment reads
 * both and edits the list in place.
 */
package com.aldevio.android.tools.alert_data.geofencing;

import android.content.Context;

import java.util.ArrayList;

/**
 * Keeps the zone type and the ids of the checked geofences.
 */
public class GeofencingPresenter implements GeofencingContract.Presenter {
    /**
     * Starts at 0, the anywhere zone type in the contract. It is non-null, so the fragment's
     * spinner selection can unbox it.
     */
    private Integer mZoneType = 0;
    private ArrayList<Integer> mSelectedZones = new ArrayList<>();

    public GeofencingPresenter(Context context, GeofencingContract.View view) {
        view.setPresenter(this);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setZoneType(Integer zoneType) {
        mZoneType = zoneType;
    }

    @Override
    public Integer getZoneType() {
        return mZoneType;
    }

    @Override
    public void setSelectedZones(ArrayList<Integer> zoneIds) {
        // Stored by reference. Later checkbox toggles edit the list that was passed in.
        mSelectedZones = zoneIds;
    }

    @Override
    public ArrayList<Integer> getSelectedZones() {
        return mSelectedZones;
    }
}
