/*
 * A single shared instance answers the downgrade question from the slot config of the engine given
 * to init.
 */
package com.elravo.sdk.business.downgrade;

import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdRequest;

public class AdDowngradeManager {

    private static final AdDowngradeManager INSTANCE = new AdDowngradeManager();

    private AdEngine engine;

    public static AdDowngradeManager getInstance() {
        return INSTANCE;
    }

    public void init(AdEngine engine) {
        this.engine = engine;
    }

    /**
     * The slot's ad_downgrade_switch 1 has its video ads served as image ads.
     */
    public boolean shouldDowngrade(AdRequest request) {
        // Until init runs the answer is false; a slot without the switch reads 0, also false.
        return engine != null && engine.getConfig().getInt(request.getSlotKey(), "ad_downgrade_switch", 0) == 1;
    }
}
