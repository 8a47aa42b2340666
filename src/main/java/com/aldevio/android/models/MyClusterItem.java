/*
 * Marker item for the maps-utils clustering library, which reads position, title and snippet
 * through the ClusterItem methods. Icon, id, event id, course and a shown flag carry extra
 * per-marker state alongside them. mId and mEventId start at -1 and mPosition at null until their
 * setters run.
 */
package com.aldevio.android.models;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MyClusterItem implements ClusterItem {
    private Float mCourse = null;
    private int mEventId = -1;
    private Bitmap mIcon = null;
    private int mId = -1;
    private boolean mIsShown = true;
    private LatLng mPosition = null;
    private String mSnippet = "";
    private String mTitle = "";

    public Bitmap getIcon() {
        return mIcon;
    }

    public void setIcon(Bitmap mIcon) {
        this.mIcon = mIcon;
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setPosition(LatLng latLng) {
        this.mPosition = latLng;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setSnippet(String snippet) {
        this.mSnippet = snippet;
    }

    /**
     * Unboxes mCourse, which starts null, so this throws NullPointerException unless setCourse was
     * first called with a non-null value.
     */
    public float getCourse() {
        return mCourse;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        this.mEventId = eventId;
    }

    public boolean isShown() {
        return mIsShown;
    }

    /**
     * Only stores the flag; nothing in this class reads it except isShown.
     */
    public void setShown(boolean shown) {
        this.mIsShown = shown;
    }

    public void setCourse(Float course) {
        this.mCourse = course;
    }
}
