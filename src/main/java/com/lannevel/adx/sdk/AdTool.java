package com.lannevel.adx.sdk;

/** The ad exchange SDK's global tool: holds the exchange's config manager. */
public final class AdTool {
    private static final AdTool INSTANCE = new AdTool();
    private final AdxManager adxManager = new AdxManager();

    public static AdTool getAdTool() {
        return INSTANCE;
    }

    public AdxManager getAdxManager() {
        return this.adxManager;
    }
}
