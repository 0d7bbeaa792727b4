/*
 * Runs its networks one at a time: new networks join a queue, and next starts the head only while
 * none runs. Each answer either ends the level with its ads or moves on, and held-back networks
 * that arrive later join the same queue.
 */
package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.sdk.business.adn.BaseAdn;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchNode;
import com.elravo.sdk.business.fetchad.FetchNodeHost;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

/**
 * A level whose networks are asked one after the other, in config order; the first that loads ads
 * ends it.
 */
public class SerialNode extends FetchNode {

    private final Queue<BaseAdn> queue = new ArrayDeque<>();
    /**
     * The network being fetched, or null between networks; it keeps two from running at once.
     */
    private BaseAdn running;

    public SerialNode(int priority, long timeout, AdRequest request, FetchNodeHost host, List<AdnConfig> adnConfigs, int levelId) {
        super(priority, timeout, request, host, adnConfigs, levelId);
    }

    @Override
    public int getNodeType() {
        return 1;
    }

    @Override
    protected void onAdnsReady(List<BaseAdn> newAdns) {
        queue.addAll(newAdns);
        next();
    }

    @Override
    protected void onAdnDone(BaseAdn adn, List<AdAdapter> adapters) {
        // Cleared first so that next may start the following network.
        running = null;
        if (!adapters.isEmpty()) {
            loadedAdapters.addAll(adapters);
            finish();
        } else {
            next();
            // next has just set running if the queue held a network, so this ends the level only
            // when nothing is left and nothing held back may still come.
            checkFinished();
        }
    }

    private void next() {
        if (running == null && !queue.isEmpty()) {
            running = queue.poll();
            fetch(running);
        }
    }

    @Override
    protected void checkFinished() {
        if (running == null && queue.isEmpty() && !waitingHeldBack) {
            finish();
        }
    }
}
