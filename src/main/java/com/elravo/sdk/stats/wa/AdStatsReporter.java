package com.elravo.sdk.stats.wa;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's ad events, sent through the engine's ad stats.
 */
public class AdStatsReporter {

    public static void reportFetchConfig(AdEngine engine, boolean usedBakUrl, boolean failed, boolean memDomain, int result, long cost) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("bak_url", usedBakUrl);
        fields.put("failed", failed);
        fields.put("mem_domain", memDomain);
        fields.put("result", result);
        fields.put("cost", cost);
        report(engine, "fetch_config", fields);
    }

    public static void reportTokenCheck(AdEngine engine) {
        report(engine, "token_check", new HashMap<String, Object>());
    }

    public static void reportRemoved(AdEngine engine, AdAdapter adapter, int reason) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("slot", adapter.getAdInfo().getSlotKey());
        fields.put("adn", adapter.getAdnInfo().getAdnName());
        fields.put("reason", reason);
        report(engine, "ad_removed", fields);
    }

    private static void report(AdEngine engine, String action, Map<String, Object> fields) {
        StatsTracker adStats = engine.getAdStats();
        if (adStats != null) {
            adStats.track(action, fields);
        }
    }
}
