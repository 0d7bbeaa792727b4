/*
 * Declares a per-slot ad cache: taking, storing, replacing and removing AdAdapters, counting and
 * listing a slot's ads, and checking for valid ads, a full pool and whether preloading may run.
 * toJson exports the contents.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.adn.adapter.AdAdapter;

import java.util.List;

import org.json.JSONArray;

public interface AdCacheInterface {

    AdAdapter obtainAd(String slot);

    void cacheAd(AdAdapter adapter);

    boolean removeAd(AdAdapter adapter);

    boolean updateAd(AdAdapter adapter);

    JSONArray toJson();

    int getCachedCount(String slot);

    boolean containsAd(AdAdapter adapter);

    List<AdAdapter> getCachedAds(String slot);

    boolean hasValidAd(String slot);

    boolean isPoolFull(String slot);

    boolean allowPreload(String slot);
}
