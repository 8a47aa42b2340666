package com.aldevio.android.models;

// One entry of the map's dashboard grid: title, icon and the screen it opens
public class DashboardItem {
    public int titleResId;
    public int resId;
    public Class<?> activityClass;

    public DashboardItem(int titleResId, int resId, Class<?> activityClass) {
        this.titleResId = titleResId;
        this.resId = resId;
        this.activityClass = activityClass;
    }
}
