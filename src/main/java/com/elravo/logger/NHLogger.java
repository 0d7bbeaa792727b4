/*
 * Reports an exception by writing it, with its stack trace, to the Android error log.
 */
package com.elravo.logger;

import android.util.Log;

public class NHLogger {

    public static void sendException(Throwable throwable) {
        Log.e("NHLogger", "exception", throwable);
    }
}
