/*
 * Receives the outcome of one PriceFetcher request: parsed price info, or a failure.
 */
package com.elravo.sdk.business.bidding;

import com.elravo.sdk.business.adn.AdnPriceInfo;

public interface PriceFetchListener {

    void onSuccess(AdnPriceInfo info);

    void onFail();
}
