package com.elravo.api;

import com.elravo.sdk.business.engine.AdRequest;

/**
 * Hook of a test tool for the ad events (1 send, 2 receive, 3 show, 4 click); no tool is installed
 * in this build.
 */
public class SdkTestPlug {

    private static final SdkTestPlug INSTANCE = new SdkTestPlug();

    public static SdkTestPlug getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here, so calling it on every event costs only the call.
     */
    public void addAdEvent(AdRequest request, int event) {
    }
}
