package com.elravo.adn.base.utils;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp to px at the screen density, rounded. For example, 10dp at density 3.0 gives 30px.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * px to dp at the screen density, truncated. For example, 100px at density 3.0 gives 33dp.
     */
    public static int toDp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
