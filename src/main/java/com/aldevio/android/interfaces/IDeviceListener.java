package com.aldevio.android.interfaces;

import java.util.ArrayList;

// Device list callbacks: a device picked, or the markers of devices shown or hidden
public interface IDeviceListener {
    void onDeviceSelected(int markerId, boolean shouldShowMarker);

    void onDeviceChangeActive(int deviceId, boolean show);

    void onDeviceChangeActive(ArrayList<Integer> deviceIds, boolean show);
}
