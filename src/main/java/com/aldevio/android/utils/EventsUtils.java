/*
 * Maps an event type string to the drawable shown for it. Unknown types fall back to the zone-in
 * arrow.
 */
package com.aldevio.android.utils;

import com.velmenex.R;

public class EventsUtils {

    public static int getEventImageResource(String eventType){
        // A null eventType throws NullPointerException in this switch.
        switch (eventType) {
            case "zone_out": return R.drawable.event_zone_out_arrow;
            case "zone_in": return R.drawable.event_zone_in_arrow;
            case "custom": return R.drawable.event_sos;
            case "driver": return R.drawable.event_change_driver;
            case "overspeed": return R.drawable.event_overspeed;
            default: return R.drawable.event_zone_in_arrow;
        }
    }
}
