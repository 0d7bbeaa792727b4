package com.elravo.sdk.util;

import android.util.Log;

public class AdLogger {

    public static void debug(String tag, String subTag, String msg) {
        Log.d(tag, subTag + ": " + msg);
    }

    public static void d(String tag, String subTag, String msg) {
        debug(tag, subTag, msg);
    }

    public static void warn(String tag, String subTag, String msg) {
        Log.w(tag, subTag + ": " + msg);
    }
}
