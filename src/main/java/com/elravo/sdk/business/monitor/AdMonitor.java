/*
 * Writes one run-log line per network answer, through one shared instance.
 */
package com.elravo.sdk.business.monitor;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdEngine;

import java.util.List;

/**
 * Logs each network's received ads.
 */
public class AdMonitor {

    private static final AdMonitor INSTANCE = new AdMonitor();

    public static AdMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * The engine is unused; the line gives the slot key, the network name and placement id, the ad
     * count, then each price after a space.
     */
    public void onAdReceive(AdEngine engine, AdnConfig config, List<AdAdapter> adapters) {
        StringBuilder prices = new StringBuilder();
        for (AdAdapter adapter : adapters) {
            prices.append(' ').append(adapter.getPrice());
        }
        RunLog.i("Noah-Monitor", config.getSlotKey() + " " + config.getAdnName() + "/" + config.getPlacementId()
                + " received " + adapters.size() + " ads, prices:" + prices);
    }
}
