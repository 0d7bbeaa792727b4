package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.sdk.business.adn.AdnLoader;
import com.elravo.sdk.business.adn.BaseAdn;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchNode;
import com.elravo.sdk.business.fetchad.FetchNodeHost;

import java.util.ArrayList;
import java.util.List;

/**
 * A level whose networks are all asked at once; it is over when the last has answered, and ends
 * with its best-priced ads, as many as the request wants.
 */
public class ParallelNode extends FetchNode {

    /**
     * Networks asked that have not yet answered.
     */
    private int running;

    public ParallelNode(int priority, long timeout, AdRequest request, FetchNodeHost host, List<AdnConfig> adnConfigs, int levelId) {
        super(priority, timeout, request, host, adnConfigs, levelId);
    }

    @Override
    public int getNodeType() {
        return 2;
    }

    /**
     * Every network the level ran; each is told whether it won.
     */
    public List<AdnLoader> getAdnLoaders() {
        return new ArrayList<AdnLoader>(adns);
    }

    @Override
    protected void onAdnsReady(List<BaseAdn> newAdns) {
        // Counted before any fetch begins, so running cannot reach 0 while one of these networks
        // is still out.
        running += newAdns.size();
        for (BaseAdn adn : newAdns) {
            fetch(adn);
        }
    }

    @Override
    protected void onAdnDone(BaseAdn adn, List<AdAdapter> adapters) {
        running--;
        loadedAdapters.addAll(adapters);
        checkFinished();
    }

    @Override
    protected void checkFinished() {
        // Ends only when no answer is outstanding and no held-back network can still join.
        if (running == 0 && !waitingHeldBack) {
            finish();
        }
    }

    @Override
    protected List<AdAdapter> selectResults(List<AdAdapter> loaded) {
        SspFetchAdExecutor.sortByPrice(loaded);
        // Keeps the best-priced ads up to the request count. For example, with 5 loaded and a
        // count of 3, the top 3 are kept and the other 2 stay in loadedAdapters for reuseCache. A
        // count of 0 keeps none.
        while (loaded.size() > request.getRequestInfo().getRequestCount()) {
            loaded.remove(loaded.size() - 1);
        }
        return loaded;
    }
}
