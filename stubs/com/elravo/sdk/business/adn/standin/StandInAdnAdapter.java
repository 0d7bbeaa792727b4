/*
 * Stand-in for the ad networks' adapters (adn ids 2, 3, 7 and 8 in BuildConfig.ADN_CONFIG_ENTRIES):
 * the networks and their SDKs are ad services and are not rebuilt. It answers from its AdnConfig
 * entry, on the main looper: a placement id containing "fail" gets an error, one containing "slow"
 * no answer (the network's load timeout ends it), any other ad_cnt ads. Its ad body is the entry's
 * custom_extra_data JSON, whose "ecpm" is the price the ad carries; the SDK price (adn_bid_type 1)
 * is that ecpm, the ad-body price (type 3 or adn_bid_response_type 1) that ecpm with the real-time
 * price factor. An on-demand load recycles ad_cnt ad bodies into its cache pool at once.
 */
package com.elravo.sdk.business.adn.standin;

import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.NativeAd;
import com.elravo.sdk.business.adn.AbstractNativeAdnAdapter;
import com.elravo.sdk.business.adn.AdnPriceInfo;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.AdLoadCallBack;
import com.elravo.sdk.business.fetchad.DemandCallBack;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInAdnAdapter extends AbstractNativeAdnAdapter {

    public StandInAdnAdapter(AdnConfig adnInfo, AdRequest adRequest) {
        super(adnInfo, adRequest);
    }

    private JSONObject adBody() {
        try {
            return new JSONObject(adnInfo.getCustomExtraData());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    protected double getBasePrice(Object productData) {
        return ((JSONObject) productData).optDouble("ecpm", -1);
    }

    @Override
    protected boolean fetchPriceFromSdk() {
        super.fetchPriceFromSdk();
        receivePrice(new AdnPriceInfo(getBasePrice(adBody())));
        return true;
    }

    @Override
    protected boolean fetchPriceFromAdBody() {
        super.fetchPriceFromAdBody();
        receivePrice(new AdnPriceInfo(calcRealTimePrice(adBody())));
        return true;
    }

    @Override
    public void loadAd(AdLoadCallBack callBack) {
        super.loadAd(callBack);
        reportAdSend();
        final String placementId = adnInfo.getPlacementId();
        if (placementId.contains("slow")) {
            return;
        }
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                if (placementId.contains("fail")) {
                    onAdError(new AdError("no ad for " + placementId));
                    return;
                }
                JSONObject body = adBody();
                for (int i = 0; i < adnInfo.getAdCount(); i++) {
                    NativeAd product = createBaseAdnProduct();
                    product.setParam(105, resolvePrice(body));
                    product.setParam(2004, placementId + "#" + i);
                    adAdapter = new AdAdapter(adRequest, adnInfo, product);
                    adAdapters.add(adAdapter);
                }
                onAdReceive(true);
            }
        });
    }

    @Override
    public void loadDemandAd(DemandCallBack callBack, Map<String, String> extraParams) {
        super.loadDemandAd(callBack, extraParams);
        if (adnInfo.getPlacementId().contains("fail")) {
            notifyDemandCallBack(false);
            return;
        }
        List<JSONObject> bodies = new ArrayList<>();
        for (int i = 0; i < adnInfo.getAdCount(); i++) {
            bodies.add(adBody());
        }
        if (recycleService != null) {
            recycleService.recycle(buildCacheList(bodies, extraParams));
        }
        notifyDemandCallBack(true);
    }
}
