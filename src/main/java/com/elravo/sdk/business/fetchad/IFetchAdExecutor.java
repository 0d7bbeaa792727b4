package com.elravo.sdk.business.fetchad;

import com.elravo.api.AdError;
import com.elravo.api.NoahNodeService;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

/**
 * Fetches the ads of one request; the mediation tells it how its levels end.
 */
public interface IFetchAdExecutor extends NoahNodeService.IServiceObserver {

    void fetchAd();

    /**
     * The mediations here call this only with a non-empty list. With no ads they call onNodeError
     * with NO_FILL.
     */
    void onNodeSuccess(AdRequest adRequest, FetchNode node, List<AdAdapter> list);

    void onNodeError(AdRequest adRequest, FetchNode node, AdError adError);
}
