package com.elravo.sdk.business.fetchad;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.cache.InsuranceCache;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Refills the caches on demand (fetch type 1 rerank recycle, 6 insurance preload). Only the
 * parameters are built here; the on-demand loads belong to the caches part and are not brought in
 * yet, so a non-empty refill is only logged.
 */
public class DemandFetchAd {

    private final AdRequest request;
    private final int fetchType;

    public DemandFetchAd(AdRequest request, Object unused, int fetchType) {
        this.request = request;
        this.fetchType = fetchType;
    }

    public static Map<String, String> buildLoadParams(int fr, String loadKey, int subFrom) {
        Map<String, String> params = new HashMap<>();
        params.put("fr", String.valueOf(fr));
        params.put("property_id", loadKey);
        params.put("property_sub_from", String.valueOf(subFrom));
        return params;
    }

    public void fetchBySendItems(List<InsuranceCache.SendItem> items) {
        if (items != null && !items.isEmpty()) {
            RunLog.i("Noah-Insurance", request.getSlotKey() + " fetch type " + fetchType + " refill not supported: " + items.size());
        }
    }

    public void fetchByPids(List<String> pids) {
        if (pids != null && !pids.isEmpty()) {
            RunLog.i("Noah-Cache", request.getSlotKey() + " fetch type " + fetchType + " refill not supported: " + pids);
        }
    }
}
