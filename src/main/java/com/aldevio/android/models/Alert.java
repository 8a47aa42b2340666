/*
 * Plain data holder for one alert: list and string fields start empty rather than null, while the
 * int fields, including active and the overspeed values, start at zero until assigned.
 */
package com.aldevio.android.models;

import java.util.ArrayList;

public class Alert {
    public ArrayList<Integer> devices = new ArrayList<>();
    public int     overspeed_distance;
    public int     ac_alarm;
    public int     user_id;
    public int     id;
    public String  email               = "";
    public ArrayList<String> geofences = new ArrayList<>();
    public ArrayList<Integer> drivers  = new ArrayList<>();
    public int     active;
    public String  mobile_phone        = "";
    public String  name                = "";
    public int     overspeed_speed;
}
