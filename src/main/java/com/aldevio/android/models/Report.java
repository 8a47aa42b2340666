/*
 * Plain data holder for one report's settings: device and geofence id lists, email, format and
 * title start empty, dateFrom and dateTo start null, and int fields such as daily and weekly start
 * at zero.
 */
package com.aldevio.android.models;

import java.util.ArrayList;

public class Report {
    public ArrayList<Integer> devices   = new ArrayList<>();
    public String             email     = "";
    public int                speed_limit;
    public int                weekly;
    public int                stops;
    public int                id;
    public int                zones_instead;
    public int               user_id;
    public ArrayList<Integer> geofences = new ArrayList<>();
    public String             format    = "";
    public int                daily;
    public String             dateFrom;
    public int                type;
    public String             dateTo;
    public int                show_addresses;
    public String             title     = "";
}
