package com.elravo.adn.base.utils;

import android.util.Log;

public class AdnLogger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
