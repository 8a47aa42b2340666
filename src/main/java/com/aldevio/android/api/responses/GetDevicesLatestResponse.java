package com.aldevio.android.api.responses;

import com.aldevio.android.models.Device;

import java.util.ArrayList;

// Devices changed since the asked time; time is the server time to ask with next
public class GetDevicesLatestResponse {
    public long              time;
    public ArrayList<Device> items;
}
