package com.aldevio.android.api.responses;

import com.aldevio.android.models.Device;
import com.aldevio.android.models.HistoryItem;
import com.aldevio.android.models.HistorySensor;

import java.util.ArrayList;
import java.util.Map;

// One device's history between two times: its items (with points), its sensors, the item kinds
public class GetHistoryResult {
    public Device                   device;
    public ArrayList<HistoryItem>   items;
    public ArrayList<HistorySensor> sensors;
    public Map<String, String>      item_class;
    public Map<String, String>      images;
}
