/*
 * Holds the alert's name and the list of checked device ids that the devices tab edits.
 */
package com.aldevio.android.tools.alert_data.devices;

import android.content.Context;

import java.util.ArrayList;

/**
 * Keeps the alert's name and the ids of its checked devices.
 */
public class DevicesPresenter implements DevicesContract.Presenter {
    /**
     * Starts empty, so the name field shows blank text for a new alert.
     */
    private String mName = "";
    private ArrayList<Integer> mSelectedDeviceIds = new ArrayList<>();

    public DevicesPresenter(Context context, DevicesContract.View view) {
        view.setPresenter(this);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setSelectedDevices(ArrayList<Integer> deviceIds) {
        // Stored by reference. Later checkbox toggles then edit the list that was passed in.
        mSelectedDeviceIds = deviceIds;
    }

    @Override
    public ArrayList<Integer> getSelectedDeviceIds() {
        return mSelectedDeviceIds;
    }
}
