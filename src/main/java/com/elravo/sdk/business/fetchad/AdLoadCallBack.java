package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.adn.IAdn;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

/**
 * Told once when a network's load is over: with its ads, or finished without any.
 */
public interface AdLoadCallBack {

    void onAdaptersReceived(AdRequest adRequest, List<AdAdapter> adapters);

    /**
     * extra is passed through as the network gives it; its type is not fixed here.
     */
    void onAdnFinished(AdRequest adRequest, IAdn adn, Object extra);
}
