/*
 * Builds the field maps and event names for a network's stats events from its config and,
 * optionally, its loaded adapter.
 */
package com.elravo.sdk.stats;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;

import java.util.HashMap;
import java.util.Map;

public class StatsUtil {

    /**
     * The fields a network's stats event carries; a new map each call.
     */
    public static Map<String, Object> buildAdnParams(AdnConfig config, AdAdapter adapter) {
        Map<String, Object> params = new HashMap<>();
        params.put("adn_id", config.getAdnId());
        params.put("adn_name", config.getAdnName());
        params.put("placement_id", config.getPlacementId());
        params.put("level", config.getPosition());
        // With no adapter there is no "price" key at all, rather than a null value.
        if (adapter != null) {
            params.put("price", adapter.getPrice());
        }
        return params;
    }

    public static String getEventName(int event) {
        // For example, event 7 gives "event_7".
        return "event_" + event;
    }
}
