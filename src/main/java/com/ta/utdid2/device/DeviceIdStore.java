package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id: made once, kept in the app's preferences, and read back by every later call and
 * process.
 */
public class DeviceIdStore {
    private static final String STORE = "utdid";

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        // The store name doubles as the key inside it.
        String id = prefs.getString(STORE, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes before returning, so the id is on disk when first handed out.
            prefs.edit().putString(STORE, id).commit();
        }
        return id;
    }
}
