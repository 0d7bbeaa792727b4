/*
 * Exercises the ad caches against slot configs built per test. slot() registers a fresh slot whose
 * single mediation level holds two ads for placements ra and rb and returns a request for it. ad()
 * makes AdAdapters for that slot with a chosen price and age. The tests cover the insurance pool's
 * trimming and hand-out, the extra-insurance switch, rerank recycling into the cache pool,
 * CacheItem expiry, and the sid that AcsStorage saves for slot-config requests. The caches are
 * shared singletons, so each test relies on the unique slot key to keep its entries apart.
 */
package com.elravo.sdk.business.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elravo.api.RequestInfo;
import com.elravo.api.SdkConfig;
import com.elravo.sdk.business.ad.NativeAd;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.config.server.SlotConfigFetcher;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchNode;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.remote.RemoteNoahSdk;
import com.elravo.sdk.service.RemoteEngine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdCachesTest {

    @Before
    public void setUp() {
        // Initialises the SDK with app key app1 so RemoteEngine and its config exist before any
        // slot is registered.
        RemoteNoahSdk.init(new SdkConfig(RuntimeEnvironment.getApplication(), "app1", null));
    }

    /**
     * Written with single quotes for readability; the callers swap them for double quotes, which
     * turns \' into \", so custom_extra_data becomes a JSON string holding {"ecpm":70}.
     */
    private static String adn(String pid) {
        return "{'adn_id':2,'placement_id':'" + pid + "','cache_switch':2,'cache_time':10,'ad_cnt':1,"
                + "'custom_extra_data':'{\\'ecpm\\':70}'}";
    }

    private AdRequest slot(String sdkConfigs) throws Exception {
        // A fresh key on every call, so the singleton caches never mix entries between tests or
        // loop iterations.
        String slot = "C" + System.nanoTime();
        RemoteEngine.getInstance().getConfig().putJson(slot, new JSONObject(("{'slot_configs':[{'slot_key':'" + slot
                + "','ad_type':1,'sdk_configs':" + sdkConfigs + ",'mediations':[{'adn_node_type':1,'level_node_type':1,"
                + "'priority':1,'adns':[" + adn("ra") + "," + adn("rb") + "]}]}]}").replace('\'', '"')));
        return new AdRequest(RemoteEngine.getInstance(), "app1", slot, new RequestInfo());
    }

    /** An ad of the request's slot; its loader is the slot's stand-in network for the pid. */
    private AdAdapter ad(AdRequest request, String pid, double price, long age) throws Exception {
        // Uses the same JSON as the slot's adn entries and is bound to the request's slot key so
        // the ad belongs to that slot.
        AdnConfig config = new AdnConfig(new JSONObject(adn(pid).replace('\'', '"')));
        config.setSlotKey(request.getSlotKey());
        NativeAd product = new NativeAd(config);
        product.setParam(105, price);
        // The ad's timestamp is age milliseconds before now, so an age of 120000 makes it two
        // minutes old.
        product.setParam(1005, System.currentTimeMillis() - age);
        product.setParam(119, 60000L);
        product.setParam(1009, FetchNode.newAdn(config, request));
        return new AdAdapter(request, config, product);
    }

    private static String pids(List<AdAdapter> ads) {
        StringBuilder out = new StringBuilder();
        for (AdAdapter ad : ads) {
            out.append(ad.getAdnConfig().getPlacementId()).append('@').append(ad.getPrice()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void insurancePoolKeepsValidAdsByPriceUpToItsMaxAndGivesOutUnfilteredOnes() throws Exception {
        // A pool limit of two ads for this slot.
        AdRequest request = slot("{'noah_extrapool_admaxcount':2}");
        AdAdapter low = ad(request, "ra", 10, 0);
        AdAdapter high = ad(request, "rb", 30, 0);
        AdAdapter mid = ad(request, "ra", 20, 0);
        InsuranceCache pool = InsuranceCache.getInstance();
        // The batch holds low twice and an rb ad aged 120000, the one the test's own comment calls
        // expired.
        pool.cacheAds(List.of(low, high, low, ad(request, "rb", 99, 120000)));
        pool.cacheAd(mid);
        assertEquals(1, mid.getAdInfo().getParam(1055));
        // the expired ad and the duplicate stay out, the cheapest is trimmed
        assertEquals("rb@30.0", pids(pool.getAds(request)));
        mid.getAdInfo().setParam(1005, 0L);
        // After getAds has given out rb@30 and mid's timestamp is reset to 0, asking for two
        // returns nothing.
        assertEquals("", pids(pool.getAdsWithCount(request, 2)));
    }

    @Test
    public void extraSwitchSendsRecachesOrBoth() throws Exception {
        // off, send (the top ad's pid is refilled), both, re-cache (the ads not given out)
        String[] expected = {"0 0", "0 1", "2 1", "2 0"};
        for (int sw = 0; sw < 4; sw++) {
            // The switch value varies per iteration with the extra pid list fixed to ra, and each
            // iteration gets its own slot so counts start at zero.
            AdRequest request = slot("{'noah_extral_switch':" + sw + ",'noah_extral_pids':'[\\'ra\\']'}");
            AdAdapter top = ad(request, "ra", 50, 0);
            top.getAdInfo().setParam(1047, 100);
            top.getAdInfo().setParam(1034, 10.0);
            AdAdapter lost = ad(request, "rb", 40, 0);
            InsuranceCache.sendExtraInsurance(request, new ArrayList<>(), List.of(top, lost), new ArrayList<>());
            // Runs work that sendExtraInsurance posted to the main looper before the pools are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            int cached = InsuranceCache.getInstance().getAdsWithCount(request, 5).size();
            // cached counts this slot's insurance pool, up to five ads, and sent counts cache-pool
            // items for ra.
            int sent = CachePoolManager.getCachePool(request).getCacheItems("ra").size();
            assertEquals(expected[sw], cached + " " + sent);
        }
    }

    @Test
    public void rerankRecyclesCacheAdsWithinThePriceGapAndRefillsTheChosenPids() throws Exception {
        // The recycle key "2" matches adn_id 2 in adn(), giving a 0.1 gap.
        AdRequest request = slot("{'rerank_pd_recyle':0,'rerank_recyle_stg':'{\\'2\\':0.1}','rerank_progress_end_stg':3}");
        request.getRequestInfo().useRerankCacheMediation = true;
        AdAdapter near = ad(request, "ra", 95, 0);
        AdAdapter far = ad(request, "rb", 50, 0);
        // Against a winner at 100 with a 0.1 gap, near at 95 is 5 below and comes back, while far
        // at 50 is 50 below and stays out.
        List<AdAdapter> recycled = RerankCache.rerankWithCache(request, List.of(ad(request, "rb", 100, 0)), List.of(near, far));
        assertEquals("ra@95.0", pids(recycled));
        CachePool pool = CachePoolManager.getCachePool(request);
        // ra: the recycled ad and the refill (cache pids minus the immediate ones); rb: neither
        assertEquals(2, pool.getCacheItems("ra").size());
        assertEquals(0, pool.getCacheItems("rb").size());
        assertTrue(pool.getCacheItem("ra").isCached());
        // The cached ra item's price of 70.0 matches the ecpm in adn()'s custom extra data, not
        // the recycled ad's 95.
        assertEquals(70.0, pool.getCacheItem("ra").getPrice(), 0);
    }

    @Test
    public void cacheItemExpiresFromTheFirstSeenTimeOfItsData() {
        Object data = new Object();
        Map<String, String> extras = new HashMap<>();
        extras.put(PropertyCache.KEY_PROPERTY_TIME, "1000");
        CacheItem first = new CacheItem.Builder().setData(data).setDuration(500).setExtras(extras).build();
        // The map is changed after the first build, yet first still expires at 1000 + 500.
        extras.put(PropertyCache.KEY_PROPERTY_TIME, "9000");
        CacheItem again = new CacheItem.Builder().setData(data).setDuration(500).setExtras(extras).build();
        assertEquals(1500, first.getExpireTime());
        // The same data object built again with time 9000 keeps the first expiry of 1500, not
        // 9500.
        assertEquals(1500, again.getExpireTime());
        // 1500 ms after the epoch is long past, so the item counts as expired.
        assertTrue(again.isExpired());
    }

    @Test
    public void slotConfigRequestsCarryTheSidSavedForTheirSlot() throws Exception {
        AdRequest a = slot("{}");
        AdRequest b = slot("{}");
        HttpRequest sent = new SlotConfigFetcher(a, null).buildRequest("http://127.0.0.1:1/", false, a.getSlotKey());
        // Stands in for the sid that a server reply would carry, placed in the sent request's data
        // before saving.
        sent.getRequestData().put("key_sid", "s1");
        AcsStorage.saveSid(a, sent);
        assertEquals("s1", new SlotConfigFetcher(a, null).buildRequest("http://127.0.0.1:1/", false, a.getSlotKey())
                .getRequestData().get("key_sid"));
        // Slot b saved nothing, so its request carries an empty sid rather than a's.
        assertEquals("", new SlotConfigFetcher(b, null).buildRequest("http://127.0.0.1:1/", false, b.getSlotKey())
                .getRequestData().get("key_sid"));
    }
}
