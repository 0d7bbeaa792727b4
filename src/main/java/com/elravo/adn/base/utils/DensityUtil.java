package com.elravo.adn.base.utils;

import android.content.Context;

public class DensityUtil {

    public static int toPx(Context context, int dp) {
        return DisplayUtil.dip2px(context, dp);
    }
}
