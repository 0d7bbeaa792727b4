/*
 * A tracker with the category "session" that sends "session_start" when it is started. Its static
 * helpers build phase field maps: slot and id, plus the network name and placement when a config
 * is given. They send these through the session stats of the request's engine. An event is dropped
 * if that engine has no session stats, and StatsTracker.track drops it too before start or without
 * a report URL.
 */
package com.elravo.sdk.stats.session;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.stats.wa.StatsTracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports the start of an SDK session and the phases of its requests' networks.
 */
public class SessionStats extends StatsTracker {

    public SessionStats(AdEngine engine, Map<String, String> params) {
        super(engine, params, "session");
    }

    @Override
    public void start() {
        // Must come first: it sets the started flag, and without it StatsTracker.track would
        // discard "session_start".
        super.start();
        track("session_start", Collections.<String, Object>emptyMap());
    }

    public static void reportPhase(AdRequest request, String id, String phase, AdnConfig config, boolean start) {
        Map<String, Object> fields = phaseFields(request, id, config);
        // This works because phaseFields returns a fresh mutable HashMap.
        fields.put("start", start);
        track(request, phase, fields);
    }

    public static void reportPhaseResult(AdRequest request, String id, String phase, AdnConfig config, int result, List<AdAdapter> adapters) {
        Map<String, Object> fields = phaseFields(request, id, config);
        fields.put("result", result);
        // The adapters list must be non-null; only its size is reported.
        fields.put("count", adapters.size());
        track(request, phase, fields);
    }

    public static void reportSdkRequest(AdRequest request, String id, int layerType, int weight, List<AdnConfig> configs, int adnId) {
        // Passing a null config leaves out the "adn" and "placement_id" keys; the network is
        // identified here only by the separate "adn_id".
        Map<String, Object> fields = phaseFields(request, id, null);
        fields.put("layer_type", layerType);
        fields.put("weight", weight);
        fields.put("adn_count", configs.size());
        fields.put("adn_id", adnId);
        track(request, "phase_sdk_request", fields);
    }

    private static Map<String, Object> phaseFields(AdRequest request, String id, AdnConfig config) {
        Map<String, Object> fields = new HashMap<>();
        // String.valueOf stores the slot key as text whatever its type.
        fields.put("slot", String.valueOf(request.getSlotKey()));
        fields.put("id", id);
        if (config != null) {
            fields.put("adn", config.getAdnName());
            fields.put("placement_id", config.getPlacementId());
        }
        return fields;
    }

    private static void track(AdRequest request, String phase, Map<String, Object> fields) {
        // Resolves the tracker at call time, so events sent before the engine has session stats
        // are lost.
        SessionStats stats = request.getEngine().getSessionStats();
        if (stats != null) {
            // Calls the inherited instance track(String, Map), not this private static overload;
            // the two are told apart only by their parameters.
            stats.track(phase, fields);
        }
    }
}
