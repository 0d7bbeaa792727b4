package com.elravo.sdk.util;

public class AdCallerUtil {

    /**
     * market:// links and Play Store web links.
     */
    public static boolean isMarketUrl(String url) {
        return url != null && (url.startsWith("market://") || url.contains("play.google.com/store/apps"));
    }
}
