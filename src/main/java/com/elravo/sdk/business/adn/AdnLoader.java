package com.elravo.sdk.business.adn;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;

import java.util.List;

/**
 * A network as the executor sees it after the ranking: its ads, its config and its bid notice.
 */
public interface AdnLoader {

    List<AdAdapter> getAdAdapters();

    AdnConfig getAdnInfo();

    /**
     * One notice covers all the given adapters, with a single win flag.
     */
    void notifyBid(boolean win, List<AdAdapter> adapters);
}
