/*
 * Reports whether the device has an active network that is connected, using Android's
 * ConnectivityManager.
 */
package com.uc.browser.download.downloader.impl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * False when the context or the service is missing, or when no network is active.
     */
    public static boolean isNetworkConnected(Context context) {
        if(context == null) {
            return false;
        }
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connManager == null) {
            return false;
        } else {
            NetworkInfo info = connManager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }

}
