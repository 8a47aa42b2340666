package com.aldevio.android.models;

// Tag of a map marker: whether it shows a device or an event, and that object's id (-1 = unset)
public class MarkerData {
    private int mMarkerType = -1;
    private int mObjectId = -1;

    public int getMarkerType() {
        return mMarkerType;
    }

    public void setMarkerType(int markerType) {
        mMarkerType = markerType;
    }

    public int getObjectId() {
        return mObjectId;
    }

    public void setObjectId(int objectId) {
        mObjectId = objectId;
    }
}
