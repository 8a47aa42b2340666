package com.aldevio.android.models;

import java.util.ArrayList;
import java.util.Map;

/**
 * A stretch of history of one kind (status), from raw_time until show, with its points.
 */
public class HistoryItem {
    public int status;
    public String raw_time;
    public String show;
    public ArrayList<HistoryItemCoord> items;

    /** The name of this item's kind ("Driving", "Parked", ...) from the answer's item_class. */
    public String getHint(Map<String, String> itemClass) {
        return itemClass.get(String.valueOf(status));
    }

    /** The icon address of this item's kind from the answer's images. */
    public String getImageUrl(Map<String, String> images) {
        return images.get(String.valueOf(status));
    }
}
