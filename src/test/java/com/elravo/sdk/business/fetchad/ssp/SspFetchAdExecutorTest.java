package com.elravo.sdk.business.fetchad.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elravo.api.AdError;
import com.elravo.api.RequestInfo;
import com.elravo.api.SdkConfig;
import com.elravo.sdk.business.ad.NativeAd;
import com.elravo.sdk.business.adn.RealTimeBlockManager;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.cache.AdCacheInterface;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.remote.RemoteNoahSdk;
import com.elravo.sdk.service.RemoteEngine;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SspFetchAdExecutorTest {

    /**
     * Every request path the server saw, including /win/<pid> and /loss/<pid> bid notices;
     * copy-on-write because server threads add while the test thread reads.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    /**
     * Placement id to price text; only ids present here get a /price answer, any other gets an
     * empty 500.
     */
    private final Map<String, String> prices = new ConcurrentHashMap<>();
    /**
     * Holds every /realtime reply until counted down; tearDown counts it down too so no handler
     * thread stays parked after a test.
     */
    private final CountDownLatch realtimeReady = new CountDownLatch(1);
    /**
     * JSON array text sent as adn_block_list; volatile because the server thread reads what the
     * test thread writes.
     */
    private volatile String blocked = "[]";
    private final List<String> results = new CopyOnWriteArrayList<>();
    private List<AdAdapter> loaded;
    private HttpServer server;
    private String base;
    private AdEngine engine;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Pulls placement_id out of the request body; with no match replaceAll leaves the
            // whole body, which matches no price key.
            String pid = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    .replaceAll(".*\"placement_id\":\"([^\"]*)\".*", "$1");
            hits.add(path);
            String answer = null;
            if (path.equals("/price") && prices.containsKey(pid)) {
                // The win and loss URLs point back at this server, so notices the SDK sends show
                // up in hits by path.
                answer = q("{'code':0,'data':{'price':" + prices.get(pid) + ",'win_url':'" + base + "/win/" + pid
                        + "','loss_url':'" + base + "/loss/" + pid + "'}}");
            } else if (path.equals("/realtime")) {
                try {
                    // Waits at most 10 s, so a test that never releases the latch still gets an
                    // answer.
                    realtimeReady.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                answer = "{\"code\":0,\"data\":{\"adn_block_list\":" + blocked + "}}";
            }
            byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            // Length -1 tells HttpServer there is no body; every path without an answer gets
            // status 500.
            ex.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        init("");
    }

    @After
    public void tearDown() {
        realtimeReady.countDown();
        server.stop(0);
    }

    /**
     * Each call re-initialises the SDK and takes the engine again; the held-back list is
     * comma-separated network ids, empty by default.
     */
    private void init(String heldBackAdns) {
        RemoteNoahSdk.init(new SdkConfig(RuntimeEnvironment.getApplication(), "app1", null)
                .put(SdkConfig.REALTIME_BLOCK_INIT_LIST, heldBackAdns));
        engine = RemoteEngine.getInstance();
    }

    /**
     * Lets the JSON in tests be written with single quotes.
     */
    private static String q(String json) {
        return json.replace('\'', '"');
    }

    /**
     * Every level gets a 2000 ms timeout; the tests use level_node_type 1 for serial levels and 2
     * for parallel ones.
     */
    private static String level(int adnNodeType, int levelNodeType, int priority, String... adns) {
        return "{'adn_node_type':" + adnNodeType + ",'level_node_type':" + levelNodeType + ",'priority':" + priority
                + ",'timeout':2000,'adns':[" + String.join(",", adns) + "]}";
    }

    /**
     * more is appended raw inside the object, so it must start with a comma, as in ",'price':150".
     */
    private static String adn(int id, String pid, int bidType, String more) {
        return "{'adn_id':" + id + ",'placement_id':'" + pid + "','adn_bid_type':" + bidType + more + "}";
    }

    /** Stores the slot's config in the engine's config store and makes a native request for it. */
    private AdRequest slot(int adType, String sdkConfigs, String... levels) throws Exception {
        // nanoTime gives every call a new slot, so configs, cache pools and blocks from earlier
        // requests don't apply.
        String slot = "S" + System.nanoTime();
        engine.getConfig().putJson(slot, new JSONObject(q("{'global_config':{'fetch_price_url':'" + base + "/price',"
                + "'remote_config_s_url':'" + base + "/realtime'},'slot_configs':[{'slot_key':'" + slot + "','ad_type':"
                + adType + ",'sdk_configs':" + sdkConfigs + ",'mediations':[" + String.join(",", levels) + "]}]}")));
        RequestInfo info = new RequestInfo();
        info.trafficType = 1;
        AdRequest request = new AdRequest(engine, "app1", slot, info);
        // The error test sets 7 here instead, to reach subcode 10017.
        request.setAdCallerType(1);
        return request;
    }

    /** Runs the request; a delay advances the main looper's clock when no result came by then. */
    private String fetch(AdRequest request, int count, long delayMs) throws InterruptedException {
        results.clear();
        // The 2- and 4-ad results show this count capping how many ads the listener receives.
        request.getRequestInfo().requestCount = count;
        new SspFetchAdExecutor(request, new FetchAdListener() {
            @Override public void onAdLoaded(AdRequest r, List<AdAdapter> adapters) {
                loaded = adapters;
                results.add(adapters.stream().map(a -> a.getAdnConfig().getPlacementId() + "@" + a.getPrice())
                        .collect(Collectors.joining(" ")));
            }
            @Override public void onAdError(AdRequest r, AdError e) {
                results.add("error " + e.getErrorCode() + "/" + e.getErrorSubCode());
            }
        }).fetchAd();
        settle();
        if (results.isEmpty() && delayMs > 0) {
            // Only when nothing arrived: advancing the looper by delayMs lets the fetch timeout
            // fire, as in the 1000 ms case.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delayMs));
            settle();
        }
        // Two minutes of looper time let any late timeout or level callback fire, so the size
        // check of 1 proves the listener was called once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(1, results.size());
        return results.get(0);
    }

    /**
     * Up to 60 rounds of idle plus a 10 ms sleep, about 0.6 s: idle runs posted main-thread work
     * and the sleep lets server and worker threads answer.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 60 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits up to about 3 s since notices can arrive after fetch returns; the failure message
     * prints every hit.
     */
    private void awaitHits(String... paths) throws InterruptedException {
        for (int i = 0; i < 300 && !hits.containsAll(List.of(paths)); i++) {
            Thread.sleep(10);
        }
        assertTrue(hits + "", hits.containsAll(List.of(paths)));
    }

    @Test
    public void serialLevelsRunByPriorityAndTheFirstFilledEndsWithRankedAdsSecondPricesAndBidNotices() throws Exception {
        prices.put("a", "120");
        prices.put("b", "90");
        prices.put("d", "50");
        // Level priorities 3, 2, 1: the priority-1 level's only network fails, the priority-2
        // level fills, and the priority-3 level priced 999 is never reached, so lower numbers run
        // first.
        AdRequest request = slot(1, "{}",
                level(1, 1, 3, adn(8, "e", 4, ",'price':999")),
                level(2, 1, 2, adn(2, "a", 2, ",'rerank_priority':1"), adn(8, "b", 2, ",'rerank_priority':0"),
                        adn(3, "d", 2, ",'rerank_priority':1")),
                level(1, 1, 1, adn(3, "fail1", 4, ",'price':500")));
        // Within the filled level rerank_priority 0 ranks first, so b at 90 leads; among rerank 1,
        // a at 120 beats d at 50, and with a count of 2 d drops out.
        assertEquals("b@90.0 a@120.0", fetch(request, 2, 0));
        // Key 1088 is expected to hold 120 on b and 50 on a.
        assertEquals(120, loaded.get(0).getAdInfo().getParam(1088));
        assertEquals(50, loaded.get(1).getAdInfo().getParam(1088));
        // a and b were handed out and get win notices; d lost and gets only a loss notice.
        awaitHits("/win/a", "/win/b", "/loss/d");
        assertFalse(hits.contains("/loss/a") || hits.contains("/win/d"));
    }

    @Test
    public void parallelLevelsRunTogetherAndTheBestPriceWins() throws Exception {
        // Both levels are parallel, so y at 300 wins over x at 100 even though x's level has
        // priority 1.
        assertEquals("y@300.0", fetch(slot(1, "{}", level(1, 2, 1, adn(2, "x", 4, ",'price':100")),
                level(1, 2, 2, adn(8, "y", 4, ",'price':300"))), 1, 0));
    }

    @Test
    public void eachErrorReachesTheListenerOnceWithItsCode() throws Exception {
        String ok = level(1, 1, 1, adn(2, "p", 4, ",'price':1"));
        // No mediations gives 10015, ad_type 0 gives 10016, caller type 7 gives 10017, failing
        // networks in every level give 1003, and a 1000 ms fetch timeout against a 60000 ms
        // network gives 1001.
        assertEquals("error 1002/10015", fetch(slot(1, "{}"), 1, 0));
        assertEquals("error 1002/10016", fetch(slot(0, "{}", ok), 1, 0));
        AdRequest splash = slot(1, "{}", ok);
        splash.setAdCallerType(7);
        assertEquals("error 1002/10017", fetch(splash, 1, 0));
        assertEquals("error 1003/0", fetch(slot(1, "{}", level(2, 1, 1, adn(2, "fail1", 4, ""), adn(3, "fail2", 4, "")),
                level(1, 1, 2, adn(8, "fail3", 4, ""))), 1, 0));
        // Here the delay matters: fetch advances the looper by 1000 ms when nothing came back,
        // which is when fetch_ad_timeout runs out.
        assertEquals("error 1001/0", fetch(slot(1, "{'fetch_ad_timeout':'1000'}",
                level(1, 1, 1, adn(2, "slow", 4, ",'timeout':60000"))), 1, 1000));
    }

    @Test
    public void pricesComeFromConfigPriceServerAdBodyAndTheRealTimeFactor() throws Exception {
        // Four pricing routes in one level: config price 150; price server 300; ad body ecpm 400
        // times discount 0.5 = 200; and rt, with no server price, ecpm 100 times discount 0.8 =
        // 80. Ranked high to low with a count of 4, that gives the expected string.
        prices.put("srv", "300");
        String body400 = ",'discount':0.5,'custom_extra_data':'{\\\"ecpm\\\":400}'";
        String body100 = ",'discount':0.8,'custom_extra_data':'{\\\"ecpm\\\":100}'";
        assertEquals("srv@300.0 body@200.0 cfg@150.0 rt@80.0", fetch(slot(1, "{}", level(2, 1, 1,
                adn(2, "cfg", 4, ",'price':150"), adn(3, "srv", 2, ""), adn(8, "body", 3, body400), adn(2, "rt", 2, body100))),
                4, 0));
        // Shows the srv price came from the price server.
        assertTrue(hits.contains("/price"));
    }

    @Test
    public void adnsOnTheInitBlockListWaitForTheRealTimeConfig() throws Exception {
        // Holds back networks 3 and 7 until the real-time config answers.
        init("3,7");
        FetchAdListener listener = new FetchAdListener() {
            @Override public void onAdLoaded(AdRequest r, List<AdAdapter> adapters) { results.add(adapters.get(0).getAdnConfig().getPlacementId()); }
            @Override public void onAdError(AdRequest r, AdError e) { results.add("error"); }
        };
        // h uses held-back network 3 and the higher price, so nothing may arrive until the
        // /realtime reply is released; after that h wins at 400 because the block list is empty.
        AdRequest request = slot(1, "{}", level(2, 1, 1, adn(2, "g", 4, ",'price':100"), adn(3, "h", 4, ",'price':400")));
        request.getRequestInfo().requestCount = 1;
        new SspFetchAdExecutor(request, listener).fetchAd();
        settle();
        assertTrue(results.isEmpty());
        // Releasing the latch lets the parked /realtime handler answer with "[]".
        realtimeReady.countDown();
        settle();
        assertEquals(List.of("h"), results);

        // A held-back network that the answer blocks, and one that an earlier answer blocked, are
        // not waited for: the free network's ad comes once the answer has, not at the timeout.
        blocked = "[7,8]";
        for (int blockedAdn : new int[] {7, 8}) {
            results.clear();
            AdRequest next = slot(1, "{}", level(2, 1, 1, adn(2, "g2", 4, ",'price':100"), adn(blockedAdn, "h2", 4, ",'price':400")));
            next.getRequestInfo().requestCount = 1;
            new SspFetchAdExecutor(next, listener).fetchAd();
            settle();
            assertEquals(List.of("g2"), results);
        }
        // The block manager tells its caller when the answer blocks every held-back network.
        results.clear();
        // A single held-back network 7, blocked by the last answer, leaves the callback an empty
        // list, printed as "[]".
        RealTimeBlockManager.getInstance().requestAdnWithBlock(slot(1, "{}"),
                List.of(new AdnConfig(new JSONObject("{\"adn_id\":7}"))), configs -> results.add(configs + ""));
        settle();
        assertEquals(List.of("[]"), results);
    }

    /**
     * A cached-ad builder with no request: keys 528, 105, 1005 and 119 get the slot, the price,
     * the time ageMin minutes ago and lifeMin minutes in milliseconds.
     */
    private AdAdapter ad(String slot, double price, long ageMin, long lifeMin) throws Exception {
        AdnConfig config = new AdnConfig(new JSONObject("{\"adn_id\":2}"));
        NativeAd product = new NativeAd(config);
        product.setParam(528, slot);
        product.setParam(105, price);
        product.setParam(1005, System.currentTimeMillis() - ageMin * 60000);
        product.setParam(119, lifeMin * 60000);
        return new AdAdapter(null, config, product);
    }

    @Test
    public void repeatSortKeepsAdsWithoutRepeatInfoInTheirOrder() throws Exception {
        String slot = slot(1, "{}").getSlotKey();
        List<AdAdapter> ads = new ArrayList<>(List.of(ad(slot, 10, 0, 60), ad(slot, 20, 0, 60)));
        List<AdAdapter> before = new ArrayList<>(ads);
        // Neither ad carries repeat info, so the sort must leave the list equal to its copy,
        // element for element.
        SspFetchAdExecutor.sortByRepeat(ads);
        assertEquals(before, ads);
    }

    @Test
    public void cachePoolKeepsTheBestValidAdsUpToItsSizeAndAllowsPreloadNearExpiry() throws Exception {
        AdCacheInterface pool = engine.getAdCache();
        // cach_num 2 caps this slot's pool at two ads.
        String slot = slot(1, "{'cach_num':'2'}").getSlotKey();
        AdAdapter low = ad(slot, 100, 0, 60);
        AdAdapter high = ad(slot, 200, 0, 50);
        // Ten minutes old with a five-minute span, so it is already out of date when cached.
        AdAdapter expired = ad(slot, 900, 10, 5);
        pool.cacheAd(low);
        pool.cacheAd(high);
        assertTrue(pool.isPoolFull(slot));
        // A full pool of fresh ads does not ask for a preload.
        assertFalse(pool.allowPreload(slot));
        AdAdapter later = ad(slot, 50, 0, 70);
        // A third ad into the full pool of two leaves high out of it.
        pool.cacheAd(later);
        assertFalse(pool.containsAd(high));
        assertTrue(pool.removeAd(later));
        pool.cacheAd(expired);
        // later was removed and expired is out of date, so low is the only ad handed out, and the
        // pool is then empty.
        assertSame(low, pool.obtainAd(slot));
        assertNull(pool.obtainAd(slot));

        // Ads rank as the mediation ranks their levels: priority 1 before priority 3.
        String ranked = slot(1, "{'cach_num':'2'}").getSlotKey();
        AdAdapter first = ad(ranked, 500, 0, 60);
        // Key 1047 takes the level priorities 1 and 3 named in the comment above.
        first.getAdInfo().setParam(1047, 1);
        AdAdapter third = ad(ranked, 100, 0, 60);
        third.getAdInfo().setParam(1047, 3);
        pool.cacheAd(first);
        pool.cacheAd(third);
        assertSame(first, pool.obtainAd(ranked));

        String small = slot(1, "{'cach_num':'1'}").getSlotKey();
        // Fifty minutes into a sixty-minute span, ten minutes left: preloading is allowed and the
        // ad does not count as valid.
        pool.cacheAd(ad(small, 10, 50, 60));
        assertTrue(pool.allowPreload(small));
        assertFalse(pool.hasValidAd(small));
    }
}
