package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdRequest;

/**
 * An on-demand load for a cached ad, told when it is over.
 */
public abstract class DemandAdCallback implements DemandCallBack {

    public abstract void loadFinished(AdRequest adRequest, boolean runtime);

    public abstract AdAdapter getAdAdapter();

    @Override
    public void onDemandFinished(AdRequest adRequest, boolean success) {
        loadFinished(adRequest, success);
    }
}
