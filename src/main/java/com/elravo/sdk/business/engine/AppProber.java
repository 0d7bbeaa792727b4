package com.elravo.sdk.business.engine;

/**
 * Probes the apps named by the config server's token, at most limit per round. No app is probed:
 * the call does nothing.
 */
public class AppProber {

    private static final AppProber INSTANCE = new AppProber();

    public static AppProber getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once; engine, token and limit are never read.
     */
    public void probeAsyncWithLimit(AdEngine engine, String token, int limit) {
    }
}
