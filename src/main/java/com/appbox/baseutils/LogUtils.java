package com.appbox.baseutils;

import android.util.Log;

/**
 * The app's debug log: writes to logcat under the given tag.
 */
public class LogUtils {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
