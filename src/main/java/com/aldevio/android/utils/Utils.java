/*
 * Converts dp to whole pixels by the screen density, rounding: 10 dp at density 1.5 gives 15.
 */
package com.aldevio.android.utils;

import android.content.Context;

public class Utils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
