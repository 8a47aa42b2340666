/*
 * Comparator that orders GetDevicesItem objects alphabetically by title, ignoring case; the single
 * shared stateless INSTANCE serves every caller.
 */
package com.aldevio.android.adapters;

import com.aldevio.android.api.responses.GetDevicesItem;

import java.util.Comparator;

public final class DeviceTitleComparator implements Comparator {
    public static final DeviceTitleComparator INSTANCE = new DeviceTitleComparator();

    private DeviceTitleComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be GetDevicesItem objects with a non-null title, or the cast or the
        // comparison throws.
        return ((GetDevicesItem) first).title.compareToIgnoreCase(((GetDevicesItem) second).title);
    }
}
