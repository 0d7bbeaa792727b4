package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.BaseAdn;

/**
 * Receives the network itself, so the caller reads the price from it.
 */
public interface PriceCallBack {

    /**
     * The network's price phase is over: with a price, an error or a timeout.
     */
    void onPriceFetched(BaseAdn adn);
}
