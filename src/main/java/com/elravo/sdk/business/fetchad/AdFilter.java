package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.negative.NegativeAdController;
import com.elravo.sdk.business.repeat.RepeatManager;

/**
 * Whether a cached ad must not be served for a request: expired, blocked by the user, or already shown.
 */
public class AdFilter {

    /**
     * Any one condition filters the ad, and request is not read. An ad with any recorded repeat
     * info counts as already shown.
     */
    public static boolean isFiltered(AdRequest request, AdAdapter adapter) {
        return !adapter.isValid() || NegativeAdController.INSTANCE.isAdBlocked(adapter) || RepeatManager.getInstance().getRepeatInfo(adapter) != null;
    }
}
