/*
 * Static facade with no state of its own. It hands device-id lookups to DeviceIdStore, and it
 * writes the values it is given into the DeviceSettings singleton or into LongSetting.
 */
package com.ut.device;

import android.content.Context;

import com.ta.utdid2.device.DeviceIdStore;
import com.ta.utdid2.device.DeviceSettings;
import com.ta.utdid2.device.LongSetting;

/**
 * Static entry points that forward to the utdid device helpers and the DeviceSettings singleton.
 */
public class UTDevice {
    /**
     * Returns the same DeviceIdStore result as the deprecated a(Context), so callers can move
     * between the two without any change in value.
     */
    public static String getUtdid(Context context) {
        return DeviceIdStore.getDeviceId(context);
    }

    @Deprecated
    public static String a(Context context) {
        return DeviceIdStore.getDeviceId(context);
    }

    @Deprecated
    public static String a(String first, String second, Context context) {
        return "";
    }

    public static void a(String value) {
        DeviceSettings.getInstance().setFirstValue(value);
    }

    public static void b(String value) {
        DeviceSettings.getInstance().setSecondValue(value);
    }

    public static void a(long value) {
        LongSetting.set(value);
    }

    @Deprecated
    public static void a(boolean enabled) {
        DeviceSettings.getInstance().setEnabled(enabled);
    }

    @Deprecated
    public static void a(String first, String second, Context context, a callback) {
    }

    /**
     * A null context is ignored, so neither the context nor the flag is stored. Otherwise the
     * context is set before the flag.
     */
    @Deprecated
    public static void a(Context context, boolean enabled) {
        if (context != null) {
            DeviceSettings.getInstance().setAppContext(context);
            DeviceSettings.getInstance().setContextEnabled(enabled);
        }
    }
}
