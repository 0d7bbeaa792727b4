package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.negative.NegativeAdController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Which networks a request asks, and which of the loaded ads take part in the ranking.
 */
public class AdnSelector {

    public static class SelectResult {
        /**
         * Ads that came from the insurance or rerank cache.
         */
        public List<AdAdapter> cachedAdapters = new ArrayList<>();
        /**
         * Fresh ads priced under their network's floor price.
         */
        public List<AdAdapter> secondaryAdapters = new ArrayList<>();
        /**
         * Fresh ads at or above their floor price.
         */
        public List<AdAdapter> winnerAdapters = new ArrayList<>();
        /**
         * The slot's ad_repeated_strategy is 1: ads shown before go last, the longest ago first.
         */
        public boolean useRepeatSort;
    }

    /**
     * A network is asked when its state is active and the slot's adn_block_list does not name it.
     */
    public static boolean isAvailable(AdnConfig config, AdRequest request) {
        return config.isAvailable() && !NegativeAdController.INSTANCE.isAdnBlocked(request, config);
    }

    /**
     * Drops the expired ads from the list and sorts the rest into the result's groups.
     */
    public static SelectResult select(AdRequest request, List<AdAdapter> adapters) {
        // This mutates adapters: invalid or blocked ads are removed from the caller's list, so
        // that list must be modifiable.
        SelectResult result = new SelectResult();
        Iterator<AdAdapter> iterator = adapters.iterator();
        while (iterator.hasNext()) {
            AdAdapter adapter = iterator.next();
            if (!adapter.isValid() || NegativeAdController.INSTANCE.isAdBlocked(adapter)) {
                iterator.remove();
            } else if (adapter.getAdInfo().isFromInsuranceCache() || adapter.getAdInfo().isFromRerankCache()) {
                result.cachedAdapters.add(adapter);
            } else if (adapter.getPrice() < adapter.getAdInfo().getFloorPrice()) {
                result.secondaryAdapters.add(adapter);
            } else {
                result.winnerAdapters.add(adapter);
            }
        }
        // Only the exact string "1" turns repeat sorting on; null or any other value leaves it
        // off.
        result.useRepeatSort = "1".equals(request.getEngine().getConfig().getAdRepeatedStrategy(request.getSlotKey()));
        return result;
    }
}
