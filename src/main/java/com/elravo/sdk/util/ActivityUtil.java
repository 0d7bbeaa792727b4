package com.elravo.sdk.util;

import android.content.Intent;
import android.net.Uri;

import com.elravo.sdk.business.detective.AutoClickDetector;
import com.elravo.sdk.business.engine.AdEngine;

public class ActivityUtil {

    /**
     * The SDK's activity starts; each is checked for an auto click.
     */
    public static void startActivity(Intent intent) {
        // Checked before starting, so every SDK start passes the detector.
        AutoClickDetector.getInstance().checkAutoClick(intent, null);
        AdEngine.getAppContext().startActivity(intent);
    }

    /**
     * Opens the link in whatever app views it; returns false when none can.
     */
    public static boolean openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed since the start goes through the app context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
