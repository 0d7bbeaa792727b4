package com.ut.device;

import android.content.Context;

import com.ta.u1e47.u1e47_2;
import com.ta.utdid2.device.c;

/**
 * Static entry points that forward to the utdid device helpers and the u1e47_2 singleton.
 */
public class UTDevice {
    public static String getUtdid(Context context) {
        return c.a(context);
    }

    @Deprecated
    public static String a(Context context) {
        return c.b(context);
    }

    /**
     * Always returns an empty string; all three arguments are ignored.
     */
    @Deprecated
    public static String a(String first, String second, Context context) {
        return "";
    }

    public static void a(String value) {
        u1e47_2.ṇ().ṇ(value);
    }

    public static void b(String value) {
        u1e47_2.ṇ().ᰝ(value);
    }

    public static void a(long value) {
        com.ta.u1e47.u210e.u1e47_2.ṇ(value);
    }

    @Deprecated
    public static void a(boolean enabled) {
        u1e47_2.ṇ().ᰝ(enabled);
    }

    @Deprecated
    public static void a(String first, String second, Context context, a callback) {
    }

    @Deprecated
    public static void a(Context context, boolean enabled) {
        // A null context makes this call do nothing, and the flag is then not applied either.
        if (context != null) {
            u1e47_2.ṇ().ṇ(context);
            u1e47_2.ṇ().ṇ(enabled);
        }
    }
}
