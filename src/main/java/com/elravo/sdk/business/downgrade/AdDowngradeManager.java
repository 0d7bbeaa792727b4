package com.elravo.sdk.business.downgrade;

import com.elravo.sdk.business.engine.AdEngine;

public class AdDowngradeManager {

    private static final AdDowngradeManager INSTANCE = new AdDowngradeManager();

    private AdEngine engine;

    public static AdDowngradeManager getInstance() {
        return INSTANCE;
    }

    public void init(AdEngine engine) {
        this.engine = engine;
    }
}
