package com.elravo.sdk.business.adn;

import com.elravo.sdk.business.fetchad.DemandCallBack;

import java.util.Map;

/**
 * A network that loads ads on demand, for a cache to refill.
 */
public interface DemandAdLoader {

    /**
     * Results come back through callBack, not a return value.
     */
    void loadDemandAd(DemandCallBack callBack, Map<String, String> extraParams);
}
