/*
 * Provides one shared comparator that sorts GetDevicesItem objects by title, ignoring case; both
 * arguments are cast, so other types throw ClassCastException.
 */
package com.aldevio.android;

import com.aldevio.android.api.responses.GetDevicesItem;

import java.util.Comparator;

/* Orders devices by title, ignoring case. */
public final class DeviceTitleComparator implements Comparator {
    public static final DeviceTitleComparator INSTANCE = new DeviceTitleComparator();

    private DeviceTitleComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        return ((GetDevicesItem) first).title.compareToIgnoreCase(((GetDevicesItem) second).title);
    }
}
