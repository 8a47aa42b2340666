/*
 * Turns color names and vehicle online states into resolved color ints. Server-supplied colors can
 * override which color name each state uses. The state-to-name mapping lives in
 * IconColorByActiveState's shared static fields, so mapIconColorByActiveState must run before
 * getColorCodeByOnlineStatus for server colors to take effect. Null input and unknown names give
 * -1.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.velmenex.R;
import com.aldevio.android.constants.IconColorByActiveState;
import com.aldevio.android.models.IconColors;

public class IconColorHelper {
    private static final String TAG = "IconColorHelper";

    /**
     * Only the six listed lowercase names resolve, and matching is case-sensitive, so "Green"
     * gives -1. Note that -1 is the same int as opaque white (0xFFFFFFFF).
     */
    public static int getColorCode(Context context, String colorName) {
        if (colorName == null || context == null) {
            Log.e(TAG, "getColorCode: color == null || context == null");
            return -1;
        }

        int colorCode;
        switch (colorName) {
            case "green":
                colorCode = ContextCompat.getColor(context, R.color.green);
                break;

            case "blue":
                colorCode = ContextCompat.getColor(context, R.color.blue);
                break;

            case "yellow":
                colorCode = ContextCompat.getColor(context, R.color.yellow);
                break;

            case "red":
                colorCode = ContextCompat.getColor(context, R.color.red);
                break;

            case "orange":
                colorCode = ContextCompat.getColor(context, R.color.orange);
                break;

            case "black":
                colorCode = ContextCompat.getColor(context, R.color.black);
                break;

            default:
                return -1;
        }

        return colorCode;
    }

    /**
     * Each status is first mapped to a color name held in IconColorByActiveState and then resolved
     * through getColorCode. For example, "ack" reads the STOPPED name, so a STOPPED of "red" gives
     * R.color.red. An unknown status, or a stored name getColorCode does not know, gives -1.
     */
    public static int getColorCodeByOnlineStatus(Context context, String onlineStatus) {
        if (onlineStatus == null || context == null) {
            Log.e(TAG, "getColorCode: onlineStatus == null || context == null");
            return -1;
        }
        int colorCode;
        switch (onlineStatus) {
            case "online":
                colorCode = getColorCode(context, IconColorByActiveState.ACTIVE);
                break;

            case "offline":
                colorCode = getColorCode(context, IconColorByActiveState.OFFLINE);
                break;

            case "engine":
                colorCode = getColorCode(context, IconColorByActiveState.ENGINE);
                break;

            case "ack":
                colorCode = getColorCode(context, IconColorByActiveState.STOPPED);
                break;

            default:
                return -1;
        }

        return colorCode;
    }

    /**
     * Each field that is not "-" replaces the current name; "-" keeps the existing one. All four
     * fields must be non-null, since equals is called on each of them.
     */
    public static void mapIconColorByActiveState(Context context, IconColors iconColors) {
        if (context == null || iconColors == null) {
            Log.e(TAG, "mapIconColorByActiveState: context == null || iconColors == null");
            return;
        }

        // The server's moving color feeds ACTIVE, which the "online" status reads.
        if (!iconColors.moving.equals("-")) {
            IconColorByActiveState.ACTIVE = iconColors.moving;
        }
        if (!iconColors.offline.equals("-")) {
            IconColorByActiveState.OFFLINE = iconColors.offline;
        }
        if (!iconColors.stopped.equals("-")) {
            IconColorByActiveState.STOPPED = iconColors.stopped;
        }
        if (!iconColors.engine.equals("-")) {
            IconColorByActiveState.ENGINE = iconColors.engine;
        }
    }
}
