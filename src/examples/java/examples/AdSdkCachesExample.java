/*
 * Builds three native ads for one slot at prices 10, 30 and 20 and puts them into the insurance
 * cache, passing b twice. It then marks b disliked through NegativeAdController, polls until
 * AdFilter reports b as filtered, and prints what the cache hands out for a request of 2. The
 * slot's config, with noah_extrapool_admaxcount set to 2, goes into the engine's config store
 * before the request is built.
 */
package examples;

import com.elravo.api.RequestInfo;
import com.elravo.api.SdkConfig;
import com.elravo.sdk.business.ad.NativeAd;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.cache.InsuranceCache;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.AdFilter;
import com.elravo.sdk.business.negative.NegativeAdController;
import com.elravo.sdk.remote.RemoteNoahSdk;
import com.elravo.sdk.service.RemoteEngine;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The insurance pool keeps a slot's spare ads by price; a block rule from the user's feedback
 * keeps a disliked ad from being served again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkCachesExample {

    /**
     * Every ad gets the same network config, adn_id 2 on placement p1, tied to the request's slot
     * key. The numbered params receive the price, the asset id, the current time and 60000 ms in
     * turn.
     */
    private AdAdapter ad(AdRequest request, String assetId, double price) throws Exception {
        AdnConfig config = new AdnConfig(new JSONObject("{\"adn_id\":2,\"placement_id\":\"p1\"}"));
        config.setSlotKey(request.getSlotKey());
        NativeAd product = new NativeAd(config);
        product.setParam(105, price);
        product.setParam(2004, assetId);
        product.setParam(1005, System.currentTimeMillis());
        product.setParam(119, 60000L);
        return new AdAdapter(request, config, product);
    }

    @Test
    public void run() throws Exception {
        // The SDK must be initialised before RemoteEngine's config store and the request below are
        // used.
        RemoteNoahSdk.init(new SdkConfig(RuntimeEnvironment.getApplication(), "app1", null));
        RemoteEngine.getInstance().getConfig().putJson("slot1", new JSONObject(
                "{\"slot_configs\":[{\"slot_key\":\"slot1\",\"ad_type\":1,\"sdk_configs\":{\"noah_extrapool_admaxcount\":2}}]}"));
        AdRequest request = new AdRequest(RemoteEngine.getInstance(), "app1", "slot1", new RequestInfo());
        AdAdapter a = ad(request, "a", 10);
        AdAdapter b = ad(request, "b", 30);
        AdAdapter c = ad(request, "c", 20);
        // b appears twice, so the printout shows how the cache treats a duplicate entry.
        InsuranceCache.getInstance().cacheAds(List.of(a, b, c, b));
        NegativeAdController.INSTANCE.dislike(b, NegativeAdController.RULE_AD, 60000);
        // Polls isFiltered every 10 ms for at most 200 tries, about 2 s, and stops as soon as b is
        // filtered; the next line prints the outcome either way.
        for (int i = 0; i < 200 && !AdFilter.isFiltered(request, b); i++) {
            Thread.sleep(10);
        }
        System.out.println("ad b blocked after the user's dislike: " + AdFilter.isFiltered(request, b));
        // Asks the cache for 2 ads for this request and prints each one's asset id and price.
        for (AdAdapter ad : InsuranceCache.getInstance().getAdsWithCount(request, 2)) {
            System.out.println("insurance pool gives: " + ad.getAdInfo().getAssetId() + " @ " + ad.getPrice());
        }
    }
}
