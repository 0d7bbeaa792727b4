/*
 * Static helpers that turn request, network and adapter data into field maps and send each map as
 * one action through the engine's ad stats. Most start from adnFields, which always holds slot and
 * session_id and adds network name and placement when a config is given. Each then adds its own
 * keys, and caller-supplied extra params are merged last. An event is dropped when the engine has
 * no ad stats, and also, inside StatsTracker.track, before start or without a report URL.
 */
package com.elravo.sdk.stats.wa;

import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.NativeAd;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.stats.AdnStatsRecorder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's ad events, sent through the engine's ad stats.
 */
public class AdStatsReporter {

    public static void reportFetchConfig(AdEngine engine, boolean usedBakUrl, boolean failed, boolean memDomain, int result, long cost) {
        // fetch_config carries no slot or session, because it is not tied to a request.
        Map<String, Object> fields = new HashMap<>();
        fields.put("bak_url", usedBakUrl);
        fields.put("failed", failed);
        fields.put("mem_domain", memDomain);
        fields.put("result", result);
        fields.put("cost", cost);
        report(engine, "fetch_config", fields);
    }

    public static void reportTokenCheck(AdEngine engine) {
        // A fresh empty map, so the event carries only the tracker's common params, category,
        // action and time.
        report(engine, "token_check", new HashMap<String, Object>());
    }

    public static void reportRemoved(AdEngine engine, AdAdapter adapter, int reason) {
        Map<String, Object> fields = new HashMap<>();
        // The slot comes from the adapter's own ad info, since this event has no request.
        fields.put("slot", adapter.getAdInfo().getSlotKey());
        fields.put("adn", adapter.getAdnConfig().getAdnName());
        fields.put("reason", reason);
        report(engine, "ad_removed", fields);
    }

    public static void reportAdRequest(AdRequest request, String requestId, AdnConfig config) {
        Map<String, Object> fields = adnFields(request, config);
        fields.put("adn_request_id", requestId);
        report(request.getEngine(), "ad_request", fields);
    }

    public static void reportAdSend(AdRequest request, AdnConfig config, AdnStatsRecorder recorder) {
        Map<String, Object> fields = adnFields(request, config);
        // The value is -1 when the recorder has not logged both the price send and the price
        // receive.
        fields.put("price_cost", recorder.getPriceCost());
        report(request.getEngine(), "ad_send", fields);
    }

    public static void reportAdReceive(AdRequest request, AdnStatsRecorder recorder, AdAdapter adapter, String scene) {
        Map<String, Object> fields = adnFields(request, adapter.getAdnConfig());
        // The value is -1 unless both load times were recorded; the timeout flag is reported
        // separately.
        fields.put("load_cost", recorder.getLoadCost());
        fields.put("timeout", recorder.isLoadTimeout());
        fields.put("price", adapter.getPrice());
        fields.put("scene", scene);
        report(request.getEngine(), "ad_receive", fields);
    }

    public static void reportAdError(AdRequest request, AdnConfig config, int code, int subCode, String message) {
        Map<String, Object> fields = adnFields(request, config);
        fields.put("code", code);
        fields.put("sub_code", subCode);
        fields.put("msg", message);
        report(request.getEngine(), "ad_error", fields);
    }

    /**
     * The received ads' count and prices, e.g. "2:120.0,80.0".
     */
    public static String buildAdapterScene(List<AdAdapter> adapters) {
        // An empty list gives "0:"; two ads priced 120.0 and 80.0 give "2:120.0,80.0".
        StringBuilder scene = new StringBuilder().append(adapters.size()).append(':');
        for (int i = 0; i < adapters.size(); i++) {
            // The comma goes before every price except the first, so there is never a trailing
            // separator.
            scene.append(i > 0 ? "," : "").append(adapters.get(i).getPrice());
        }
        return scene.toString();
    }

    public static void reportDemandSend(AdRequest request, AdnConfig config, int count, Map<String, String> extraParams) {
        Map<String, Object> fields = adnFields(request, config);
        fields.put("count", count);
        // Extra params are merged after the fixed keys, so an extra named "count" or "slot"
        // overwrites them.
        putAll(fields, extraParams);
        report(request.getEngine(), "demand_send", fields);
    }

    public static void reportDemandReceive(AdRequest request, AdnConfig config, int sendCount, int totalCount,
                                           Map<String, String> extraParams, List<NativeAd> products) {
        Map<String, Object> fields = adnFields(request, config);
        fields.put("count", sendCount);
        fields.put("total", totalCount);
        // A null product list is reported as 0 received rather than failing.
        fields.put("received", products == null ? 0 : products.size());
        putAll(fields, extraParams);
        report(request.getEngine(), "demand_receive", fields);
    }

    public static void reportDemandError(AdRequest request, AdnConfig config, AdError error, Map<String, String> extraParams) {
        Map<String, Object> fields = adnFields(request, config);
        // A null error is reported with code -1.
        fields.put("code", error == null ? -1 : error.getErrorCode());
        putAll(fields, extraParams);
        report(request.getEngine(), "demand_error", fields);
    }

    public static void reportRetrySend(AdRequest request, AdnConfig config) {
        report(request.getEngine(), "retry_send", adnFields(request, config));
    }

    public static void reportRetryReceive(AdRequest request, AdnConfig config) {
        report(request.getEngine(), "retry_receive", adnFields(request, config));
    }

    /**
     * The request timed out and was served the ads loaded by then.
     */
    public static void reportSelectReady(AdRequest request) {
        // With a null config only slot and session_id are sent, because the event concerns the
        // whole request.
        report(request.getEngine(), "select_ready", adnFields(request, null));
    }

    public static void reportRerankResult(AdRequest request, List<AdAdapter> served, List<AdAdapter> winners,
                                          List<AdAdapter> secondary, List<AdAdapter> cached, List<AdAdapter> fresh) {
        Map<String, Object> fields = adnFields(request, null);
        // Only the served ads are spelled out as a scene string; the other lists are sent as
        // counts, and all five lists must be non-null.
        fields.put("served", buildAdapterScene(served));
        fields.put("winners", winners.size());
        fields.put("secondary", secondary.size());
        fields.put("cached", cached.size());
        fields.put("fresh", fresh.size());
        report(request.getEngine(), "rerank_result", fields);
    }

    private static Map<String, Object> adnFields(AdRequest request, AdnConfig config) {
        Map<String, Object> fields = new HashMap<>();
        // String.valueOf stores the slot as text whatever the key's type.
        fields.put("slot", String.valueOf(request.getSlotKey()));
        fields.put("session_id", request.getSessionId());
        if (config != null) {
            fields.put("adn", config.getAdnName());
            fields.put("placement_id", config.getPlacementId());
        }
        return fields;
    }

    private static void putAll(Map<String, Object> fields, Map<String, String> extraParams) {
        if (extraParams != null) {
            // A null map adds nothing; on a key clash the extra value wins.
            fields.putAll(extraParams);
        }
    }

    private static void report(AdEngine engine, String action, Map<String, Object> fields) {
        // Looked up at each call, so a missing tracker simply drops the event.
        StatsTracker adStats = engine.getAdStats();
        if (adStats != null) {
            adStats.track(action, fields);
        }
    }
}
