/*
 * Thin wrappers over android.util.Log. The format variants build the message with String.format
 * before logging, so fmt has to match args.
 */
package com.elravo.logger.util;

import android.util.Log;

public class RunLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String fmt, Object... args) {
        Log.i(tag, String.format(fmt, args));
    }

    public static void e(String tag, String fmt, Object... args) {
        Log.e(tag, String.format(fmt, args));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
