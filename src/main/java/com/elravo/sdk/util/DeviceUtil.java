/*
 * Reports whether the active network is connected, and whether it is Wi-Fi, from the app context's
 * ConnectivityManager.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elravo.sdk.business.engine.AdEngine;

public class DeviceUtil {

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        // Counts only TYPE_WIFI as Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork() {
        Context context = AdEngine.getAppContext();
        // With no app context or no connectivity service, the active network is null, so both
        // checks return false.
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
