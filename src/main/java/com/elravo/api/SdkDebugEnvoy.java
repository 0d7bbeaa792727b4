package com.elravo.api;

import com.elravo.sdk.business.engine.AdRequest;

import org.json.JSONObject;

/**
 * Debug hooks of a debugging tool; the default one, used unless such a tool installs its own,
 * hooks nothing.
 */
public class SdkDebugEnvoy {

    private static SdkDebugEnvoy instance = new SdkDebugEnvoy();

    public static SdkDebugEnvoy getInstance() {
        return instance;
    }

    /**
     * Empty here; a tool's subclass may change the request's slot key.
     */
    public void hookSlotKeyOnFetchSlotKey(AdRequest request) {
    }

    public void toastAdnShow(String pid, String placementId) {
    }

    /**
     * A template the tool forces on every ad, or null.
     */
    public JSONObject getHookTemplate() {
        // Null means no template is forced.
        return null;
    }
}
