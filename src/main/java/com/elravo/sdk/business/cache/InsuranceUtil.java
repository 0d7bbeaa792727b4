/*
 * Collects the checks that decide whether an ad may enter or be sent from the insurance cache: ad
 * validity, the network's cache switch, a placement id list, and two slot config switches. The
 * helpers keep no state and read only their arguments and the engine config.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rules of the insurance (extra inventory) cache.
 */
class InsuranceUtil {

    static boolean isValid(AdAdapter adapter) {
        return adapter.isValid();
    }

    static boolean isCacheDisabled(AdAdapter adapter) {
        return adapter.getAdnConfig().isCacheDisabled();
    }

    /**
     * The array may hold objects with a placement_id field or plain strings, and a null pid or
     * null array never matches. Example: [{"placement_id":"p1"},"p2"] opens both p1 and p2.
     */
    static boolean isPidOpen(String pid, JSONArray pidArray) {
        if (pidArray == null) {
            return false;
        }
        for (int i = 0; i < pidArray.length(); i++) {
            JSONObject item = pidArray.optJSONObject(i);
            String open = item != null ? item.optString("placement_id") : pidArray.optString(i);
            if (pid != null && pid.equals(open)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A network with caching disabled may not send extra ads either, so this reads the same flag
     * as isCacheDisabled.
     */
    static boolean isUnsupportExtraSend(AdAdapter adapter) {
        return adapter.getAdnConfig().isCacheDisabled();
    }

    /**
     * Keeps the cache ads that are not in excludedAds, in cache order. contains uses equals, which
     * AdAdapter inherits from Object, so only the same instance counts as present. Both lists must
     * be non-null.
     */
    static List<AdAdapter> getUnexistAds(List<AdAdapter> excludedAds, List<AdAdapter> cacheAds) {
        List<AdAdapter> ads = new ArrayList<>();
        for (AdAdapter ad : cacheAds) {
            if (!excludedAds.contains(ad)) {
                ads.add(ad);
            }
        }
        return ads;
    }

    static boolean isSendAllOpen(AdRequest request) {
        // The switch is on only when the slot's value is exactly 1, and a missing key reads as 0.
        return request.getEngine().getConfig().getInt(request.getSlotKey(), "noah_extral_send_all", 0) == 1;
    }

    static boolean isEmptySendOpen(AdRequest request) {
        return request.getEngine().getConfig().getInt(request.getSlotKey(), "noah_extral_empty_send", 0) == 1;
    }

    /**
     * An ad may be sent only while it has not expired and its network keeps caching enabled.
     */
    static boolean canSend(AdAdapter adapter) {
        return adapter.isValid() && !isUnsupportExtraSend(adapter);
    }
}
