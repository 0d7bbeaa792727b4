package com.elravo.api;

import com.elravo.sdk.business.engine.AdRequest;

/**
 * Debug hooks of a debugging tool; null unless such a tool installs one.
 */
public class SdkDebugEnvoy {

    private static SdkDebugEnvoy instance;

    public static SdkDebugEnvoy getInstance() {
        return instance;
    }

    public void hookSlotKeyOnFetchSlotKey(AdRequest request) {
    }
}
