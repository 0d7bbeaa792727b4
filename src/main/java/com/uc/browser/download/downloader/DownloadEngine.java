/*
 * Keeps the app context and the DownloadContext in statics, set once by init; any later init call
 * returns without change.
 */
package com.uc.browser.download.downloader;

import android.content.Context;

public class DownloadEngine {

    private static Context appContext;

    /**
     * Volatile so that getFactories, which takes no lock, sees the value init stored.
     */
    private static volatile DownloadContext factories;

    private static boolean initialized;

    public static Context getContext() {
        return appContext;
    }

    public synchronized static void init(Context context){
    	init(context, null);
    }
    
    public static synchronized void init(Context context, DownloadContext downloadContext) {
        if (DownloadEngine.initialized) {
            return;
        }
        DownloadEngine.initialized = true;
        appContext = context;
        factories = downloadContext;
        // Both init(context) and a null argument end up with a fresh default DownloadContext.
        if (factories == null) {
        	factories = new DownloadContext();
        }
    }

    public static DownloadContext getFactories() {
        return factories;
    }

}
