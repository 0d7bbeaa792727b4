/*
 * Writes debug messages to the Android log under the fixed tag AdnExtend.
 */
package com.elravo.adn.extend.utils;

import android.util.Log;

public class LogUtils {

    public static void debug(String msg) {
        Log.d("AdnExtend", msg);
    }
}
