package com.elravo.sdk.business.negative;

import com.elravo.sdk.business.engine.AdRequest;

/**
 * Blocks a slot's ads after the user's negative feedback. The feedback rules belong to the
 * negative part, not brought in yet, so no slot is blocked.
 */
public class NegativeAdController {

    public static final NegativeAdController INSTANCE = new NegativeAdController();

    public boolean shouldBlock(AdRequest request) {
        return false;
    }
}
