/*
 * Comparator that orders GetDevicesItem objects alphabetically by title, ignoring case; the single
 * shared stateless INSTANCE serves every caller.
 */
package com.aldevio.android.adapters;

import com.aldevio.android.api.responses.GetDevicesItem;

import java.util.Comparator;

public final class $$Lambda$ObjectsAdapter$c_yfIPEy6TphwymJ3ZeYkKS2leU implements Comparator {
    public static final $$Lambda$ObjectsAdapter$c_yfIPEy6TphwymJ3ZeYkKS2leU INSTANCE = new $$Lambda$ObjectsAdapter$c_yfIPEy6TphwymJ3ZeYkKS2leU();

    private $$Lambda$ObjectsAdapter$c_yfIPEy6TphwymJ3ZeYkKS2leU() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        // Both arguments must be GetDevicesItem objects with a non-null title, or the cast or the
        // comparison throws.
        return ((GetDevicesItem) obj).title.compareToIgnoreCase(((GetDevicesItem) obj2).title);
    }
}
