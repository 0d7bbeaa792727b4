/*
 * Starts every level at once and pools each level's ads as it ends; the executor hears only once,
 * when all levels have ended.
 */
package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchNode;
import com.elravo.sdk.business.fetchad.IFetchAdExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * All levels at once; when the last is over, their ads together go to the ranking.
 */
public class ParallelMediation extends Mediation {

    private final List<AdAdapter> adapters = new ArrayList<>();
    /**
     * Levels that have ended so far, compared with the level count.
     */
    private int finished;

    public ParallelMediation(AdRequest adRequest, IFetchAdExecutor executor) {
        super(adRequest, executor);
    }

    @Override
    public void start() {
        for (FetchNode node : nodes) {
            node.start();
        }
    }

    @Override
    public void onNodeFinished(FetchNode node, List<AdAdapter> nodeAdapters) {
        adapters.addAll(nodeAdapters);
        // With three levels, the first two calls only pool their ads and the third reports; the
        // node passed to the executor is the one that ended last.
        if (++finished < nodes.size()) {
            return;
        }
        if (!adapters.isEmpty()) {
            executor.onNodeSuccess(adRequest, node, new ArrayList<>(adapters));
        } else {
            executor.onNodeError(adRequest, node, AdError.NO_FILL);
        }
    }
}
