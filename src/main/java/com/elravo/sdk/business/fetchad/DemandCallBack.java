package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.engine.AdRequest;

/**
 * Told when a network's on-demand load is over.
 */
public interface DemandCallBack {

    /**
     * adRequest is the request the load ran for.
     */
    void onDemandFinished(AdRequest adRequest, boolean success);
}
