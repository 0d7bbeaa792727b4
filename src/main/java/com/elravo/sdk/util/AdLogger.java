/*
 * Thin wrappers over android.util.Log that join message parts with spaces in fixed prefix formats.
 */
package com.elravo.sdk.util;

import android.util.Log;

public class AdLogger {

    public static void log(String tag, String... msgs) {
        // With no varargs, msgs is an empty array and the message is empty.
        Log.i(tag, join(msgs));
    }

    public static void log(String tag, String key, String[] msgs) {
        Log.i(tag, key + " " + join(msgs));
    }

    public static void log(String tag, String id, String slot, String subTag, String[] msgs) {
        // For example, id "r1", slot "s", subTag "load" and {"ok","2"} give "r1 s load: ok 2".
        Log.i(tag, id + " " + slot + " " + subTag + ": " + join(msgs));
    }

    public static void logTask(String tag, String taskId, String slot, String subTag, String event, String msg) {
        Log.i(tag, taskId + " " + slot + " " + subTag + ": " + event + " " + msg);
    }

    public static void debug(String tag, String subTag, String msg) {
        Log.d(tag, subTag + ": " + msg);
    }

    public static void warn(String tag, String subTag, String msg) {
        Log.w(tag, subTag + ": " + msg);
    }

    private static String join(String[] msgs) {
        // A null array gives ""; null elements in the array are joined as "null".
        return msgs == null ? "" : String.join(" ", msgs);
    }
}
