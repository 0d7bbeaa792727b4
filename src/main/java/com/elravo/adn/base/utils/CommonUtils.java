package com.elravo.adn.base.utils;

import android.content.Context;
import android.net.Uri;

public class CommonUtils {

    public static int dip2px(Context context, float dp) {
        return DisplayUtil.dip2px(context, dp);
    }

    /**
     * Adds key=value (URL-encoded) to the query, with '?' or '&' as the URL needs.
     */
    public static String appendUrlParam(String url, String key, String value) {
        return url + (url.contains("?") ? "&" : "?") + key + "=" + Uri.encode(value);
    }
}
