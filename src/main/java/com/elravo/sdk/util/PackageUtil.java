/*
 * Checks whether a package is installed by asking the package manager through the engine's app
 * context.
 */
package com.elravo.sdk.util;

import android.content.pm.PackageManager;

import com.elravo.sdk.business.engine.AdEngine;

public class PackageUtil {

    public static boolean isInstalled(String packageName) {
        try {
            AdEngine.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
