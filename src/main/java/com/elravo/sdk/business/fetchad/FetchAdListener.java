package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

/**
 * Told once per request: the ranked ads, or the error.
 */
public interface FetchAdListener {

    /**
     * The adapters arrive already ranked.
     */
    void onAdLoaded(AdRequest adRequest, List<AdAdapter> adapters);

    void onAdError(AdRequest adRequest, AdError adError);
}
