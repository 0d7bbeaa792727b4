/*
 * Converts dp to pixels by screen density, rounding; 10dp at density 2.75 gives 28.
 */
package com.elravo.sdk.util;

import android.content.Context;

public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
