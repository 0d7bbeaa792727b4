package com.lannevel.adx.sdk.tracker.report.util;

import android.util.Log;

/** The SDK's debug log. */
public final class BLogger {

    /**
     * Logs at debug level, with no filtering of its own.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
