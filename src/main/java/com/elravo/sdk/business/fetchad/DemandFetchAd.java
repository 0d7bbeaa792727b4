/*
 * fetchBySendItems and fetchByPids turn their input into calls of load, one per wanted load. load
 * finds the placement's entry in the slot's mediations, builds its network with FetchNode.newAdn
 * and starts a demand load, passing the fetch type as fr and the sub source as property_sub_from.
 * Results are only logged; nothing reports back to the caller.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.BaseAdn;
import com.elravo.sdk.business.cache.InsuranceCache;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Refills the slot's cache pool on demand (fetch type 1 rerank recycle, 6 insurance preload): each
 * placement's network, from the slot's mediations, loads into the pool.
 */
public class DemandFetchAd {

    private final AdRequest request;
    private final int fetchType;

    public DemandFetchAd(AdRequest request, Object unused, int fetchType) {
        this.request = request;
        this.fetchType = fetchType;
    }

    /**
     * Example: buildLoadParams(6, null, 2) gives fr "6", property_sub_from "2" and a null
     * property_id, which HashMap accepts.
     */
    public static Map<String, String> buildLoadParams(int fr, String loadKey, int subFrom) {
        Map<String, String> params = new HashMap<>();
        params.put("fr", String.valueOf(fr));
        params.put("property_id", loadKey);
        params.put("property_sub_from", String.valueOf(subFrom));
        return params;
    }

    /**
     * Each item's placement loads count times, its send type as the sub source.
     */
    public void fetchBySendItems(List<InsuranceCache.SendItem> items) {
        if (items != null) {
            for (InsuranceCache.SendItem item : items) {
                for (int i = 0; i < item.count; i++) {
                    // An item with count 3 starts three separate loads of the same placement; a
                    // count of 0 or less starts none.
                    load(item.pid, item.getSendType());
                }
            }
        }
    }

    public void fetchByPids(List<String> pids) {
        if (pids != null) {
            for (String pid : pids) {
                // These ids carry no send type, so -1 is passed as the sub source.
                load(pid, -1);
            }
        }
    }

    private void load(final String pid, int subFrom) {
        AdnConfig config = findConfig(pid);
        BaseAdn adn = config == null ? null : FetchNode.newAdn(config, request);
        // A placement missing from the mediations, or one newAdn cannot build, is logged and
        // skipped; the other ids still load.
        if (adn == null) {
            RunLog.i("Noah-Cache", request.getSlotKey() + " no network to refill " + pid);
            return;
        }
        adn.loadDemandAd(new DemandCallBack() {
            @Override
            public void onDemandFinished(AdRequest adRequest, boolean success) {
                RunLog.i("Noah-Cache", adRequest.getSlotKey() + " fetch type " + fetchType + " refilled " + pid + ": " + success);
            }
        }, buildLoadParams(fetchType, null, subFrom));
    }

    private AdnConfig findConfig(String pid) {
        JSONArray levels = request.getEngine().getConfig().getMediations(request.getSlotKey());
        // Levels and their adns are searched in order and the first entry with a matching
        // placement_id wins; missing or non-object entries are skipped.
        for (int i = 0; levels != null && i < levels.length(); i++) {
            JSONObject level = levels.optJSONObject(i);
            JSONArray adns = level == null ? null : level.optJSONArray("adns");
            for (int j = 0; adns != null && j < adns.length(); j++) {
                JSONObject adn = adns.optJSONObject(j);
                if (adn != null && pid.equals(adn.optString("placement_id"))) {
                    AdnConfig config = new AdnConfig(adn);
                    config.setSlotKey(request.getSlotKey());
                    return config;
                }
            }
        }
        return null;
    }
}
