package com.elravo.adn.base.utils;

import android.net.Uri;

public class CommonUtils {

    /**
     * Adds key=value (URL-encoded) to the query, with '?' or '&' as the URL needs.
     */
    public static String appendUrlParam(String url, String key, String value) {
        return url + (url.contains("?") ? "&" : "?") + key + "=" + Uri.encode(value);
    }
}
