/*
 * Hands every caller the one shared BridgeInstance, ignoring the application, and reports the
 * bridge as disabled for any context.
 */
package com.lannonia.bridge;

import android.app.Application;
import android.content.Context;

public final class BridgeFactory {

    public static BridgeInstance getBridge(Application application) {
        return BridgeInstance.instance;
    }

    public static boolean isEnabled(Context context) {
        return false;
    }

}
