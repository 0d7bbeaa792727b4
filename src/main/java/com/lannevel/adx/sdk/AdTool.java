package com.lannevel.adx.sdk;

import android.content.Context;

/** The ad exchange SDK's global tool: holds the app context and the exchange's config manager. */
public final class AdTool {
    private static final AdTool INSTANCE = new AdTool();
    private final AdxManager adxManager = new AdxManager();
    private Context context;

    public static AdTool getAdTool() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context, never an activity, so the singleton holds no activity. It
        // is null until init.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return this.context;
    }

    public AdxManager getAdxManager() {
        return this.adxManager;
    }
}
