package com.aldevio.android.constants;

/**
 * Colour names (as IconColorHelper.getColorCode knows them) of arrow markers by online status;
 * the server's icon_colors overwrite them.
 */
public class IconColorByActiveState {
    public static String ACTIVE  = "green";
    public static String OFFLINE = "red";
    public static String STOPPED = "yellow";
    public static String ENGINE  = "orange";
}
