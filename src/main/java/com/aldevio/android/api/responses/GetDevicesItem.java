package com.aldevio.android.api.responses;

import com.aldevio.android.models.Device;

import java.util.ArrayList;

// One device group of the devices call
public class GetDevicesItem {
    public String            title;
    public ArrayList<Device> items;
}
