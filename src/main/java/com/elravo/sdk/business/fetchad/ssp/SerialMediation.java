package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchNode;
import com.elravo.sdk.business.fetchad.IFetchAdExecutor;

import java.util.List;

/**
 * One level after the other: the first level that loads ads ends the request; when the last
 * loads none, the request has no fill.
 */
public class SerialMediation extends Mediation {

    private int current;

    public SerialMediation(AdRequest adRequest, IFetchAdExecutor executor) {
        super(adRequest, executor);
    }

    @Override
    public void start() {
        current = 0;
        nodes.get(0).start();
    }

    @Override
    public void onNodeFinished(FetchNode node, List<AdAdapter> adapters) {
        // The first level with ads wins, and later levels are never started.
        if (!adapters.isEmpty()) {
            executor.onNodeSuccess(adRequest, node, adapters);
        } else if (++current < nodes.size()) {
            nodes.get(current).start();
        } else {
            executor.onNodeError(adRequest, node, AdError.NO_FILL);
        }
    }
}
