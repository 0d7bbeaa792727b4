package com.elravo.sdk.util;

import android.util.Log;

/**
 * Reports a state that should not happen. It only logs, so the caller goes on with its fallback.
 */
public class AssertUtil {

    public static void fail(String msg) {
        // The exception is built only for its stack trace; it is never thrown.
        Log.e("AssertUtil", msg, new IllegalStateException(msg));
    }
}
