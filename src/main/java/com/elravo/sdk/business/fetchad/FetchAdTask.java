package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.config.server.AdnConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The networks of a request that the infoflow network takes over.
 */
public class FetchAdTask {

    private final List<AdnConfig> adnConfigs;

    public FetchAdTask(List<AdnConfig> adnConfigs) {
        // A copy, so later changes to the caller's list do not reach this task.
        this.adnConfigs = new ArrayList<>(adnConfigs);
    }
}
