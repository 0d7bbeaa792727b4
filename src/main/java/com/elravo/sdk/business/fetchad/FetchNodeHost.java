package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.adn.adapter.AdAdapter;

import java.util.List;

/**
 * Runs the levels of a request: told when a level is over, with the ads it loaded (maybe none).
 */
public interface FetchNodeHost {

    /**
     * Not called for a level that was ended by abort.
     */
    void onNodeFinished(FetchNode node, List<AdAdapter> adapters);
}
