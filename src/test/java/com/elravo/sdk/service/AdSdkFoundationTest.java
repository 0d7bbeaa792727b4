/*
 * Checks the SDK's startup, config storage and slot-key lookup under Robolectric against a local
 * HTTP server. The server records each request's path and body in hits and replies from answers,
 * so a test sets replies first, triggers work, then checks what was sent. start writes an
 * old-format config file and initializes the SDK, returning the engine singleton. fetch and
 * resolve turn the asynchronous config and slot callbacks into one string each through a
 * one-element queue. await polls a condition for up to about five seconds.
 */
package com.elravo.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.sharedprefs.SharedPrefsManager;
import com.elravo.api.RequestInfo;
import com.elravo.api.SdkConfig;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.config.server.SlotConfigFetcher;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.SlotKeyCache;
import com.elravo.sdk.remote.RemoteNoahSdk;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdSdkFoundationTest {

    /**
     * Robolectric application context; its files dir holds the config file and the flag file the
     * tests inspect.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Replies by request path, each a three-digit status, a space, then the body, e.g. "200
     * {\"code\":0}". A path with no entry gets "500 ", meaning status 500 and an empty body. It is
     * a concurrent map because server threads read it while the test thread writes.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * One "path body" entry per request in arrival order; copy-on-write so the test thread can
     * read while handler threads append.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port; the real port is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The full body is kept with the path so assertions can check, for example, that a
            // slot key or app id was sent.
            hits.add(path + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer = answers.getOrDefault(path, "500 ");
            // Skips the status and its space: "200 {...}" leaves "{...}", and "500 " leaves
            // nothing.
            byte[] body = answer.substring(4).getBytes(StandardCharsets.UTF_8);
            // For sendResponseHeaders a length of -1 means no body follows, so an empty reply
            // sends no content; otherwise the exact byte count is declared.
            ex.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Built from the bound port; tests embed it in report_url, config_url and config_url_bk.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Writes the legacy config file with these global settings and starts the SDK. */
    private AdEngine start(String global, Boolean forceOld) throws Exception {
        // Rewritten on every call, so each start sees the given global settings plus one slot
        // "old" whose sdk_configs hold k=3.
        File legacy = new File(ctx.getFilesDir(), "noah_ads/noah_config");
        legacy.getParentFile().mkdirs();
        java.nio.file.Files.writeString(legacy.toPath(), "{\"global_config\":" + global + ",\"slot_configs\":"
                + "[{\"slot_key\":\"old\",\"sdk_configs\":{\"k\":\"3\"}}]}");
        // A null forceOld passes no supplier; otherwise the supplier returns the given flag on
        // every call.
        RemoteNoahSdk.init(new SdkConfig(ctx, "app1", forceOld == null ? null : () -> forceOld));
        return RemoteEngine.getInstance();
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        // Checked once more so a timeout fails the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void initPicksTheConfigStoreStartsStatsAndTellsCallbacks() throws Exception {
        AtomicInteger told = new AtomicInteger();
        // Registered before init, so a count of 1 after start shows init calls callbacks that were
        // registered earlier.
        RemoteEngine.getInstance().registerInitCallback(told::incrementAndGet);
        AdEngine engine = start("{\"report_url\":\"" + base + "/report\"}", null);
        assertEquals(1, told.get());
        assertTrue(engine.isInitialized());
        assertTrue(engine.getConfig() instanceof ServerConfigImpl);
        assertTrue(engine.getClickHandler() instanceof LinkClickHandler);
        // The session_start report is sent asynchronously, hence the wait.
        await(() -> hits.stream().anyMatch(h -> h.startsWith("/report") && h.contains("\"session_start\"")));

        File flag = new File(ctx.getFilesDir(), "noah_ads/._n_f_lag");
        // Forcing the old store keeps ServerConfigImpl and never creates the flag file.
        assertTrue(start("{}", true).getConfig() instanceof ServerConfigImpl);
        assertFalse(flag.exists());
        // Without the flag file: the legacy store serves while the old file is migrated.
        assertTrue(start("{}", false).getConfig() instanceof ServerConfigImpl);
        // The flag appears only once migration finishes in the background.
        await(flag::exists);
        // With the flag present the next start uses ConfigModel, and k=3 from slot "old" has been
        // carried over.
        ServerConfig migrated = start("{}", false).getConfig();
        assertTrue(migrated instanceof ConfigModel);
        assertEquals(3, migrated.getInt("old", "k", 0));
    }

    @Test
    public void configFetchStoresTheSlotRefetchesWhenExpiredAndFallsBackToTheBackupUrl() throws Exception {
        // The nanoTime suffix keeps this slot key apart from keys used by other tests.
        String slot = "fetch" + System.nanoTime();
        AdEngine engine = start("{\"config_url\":\"" + base + "/cfg\",\"config_url_bk\":\"" + base + "/bk\"}", null);
        // The primary URL answers code 1, which the fetcher treats as failure, so it goes on to
        // the backup URL.
        answers.put("/cfg", "200 {\"code\":1}");
        answers.put("/bk", "200 {\"code\":0,\"data\":{\"slot_configs\":[{\"slot_key\":\"" + slot
                + "\",\"mediations\":[{\"priority\":1}]}]}}");
        assertEquals("ready", fetch(engine, slot));
        assertEquals(1, engine.getConfig().getMediations(slot).length());
        // Exactly two requests: /cfg carrying the slot key, then /bk.
        assertEquals(2, hits.size());
        assertTrue(hits.get(0).startsWith("/cfg") && hits.get(0).contains(slot) && hits.get(1).startsWith("/bk"));

        // A second fetch sends nothing because the stored slot has not expired.
        assertEquals("ready", fetch(engine, slot));
        assertEquals(2, hits.size());
        // Setting the slot's stored time to 1 makes it expired, so the next fetch contacts /cfg
        // again; code 0 with empty data still counts as ready.
        SharedPrefsManager.getSharedPreferences(ctx, "sp_noah_config").edit().putLong("slot_" + slot, 1L).commit();
        answers.put("/cfg", "200 {\"code\":0,\"data\":{}}");
        assertEquals("ready", fetch(engine, slot));
        assertEquals(3, hits.size());

        // Both URLs now reply 500 (the /bk entry is removed), which surfaces as the parse-fail
        // reason.
        answers.put("/cfg", "500 ");
        answers.remove("/bk");
        assertEquals("failed [parase config fail]", fetch(engine, "none" + slot));
        // With the server down the connection itself fails, giving a different reason.
        server.stop(0);
        assertEquals("failed [request config fail]", fetch(engine, "down" + slot));
    }

    private String fetch(AdEngine engine, String slot) throws InterruptedException {
        // Capacity 1, since one callback is expected per fetch.
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        new SlotConfigFetcher(new AdRequest(engine, "app1", slot, new RequestInfo()), new SlotConfigFetcher.Callback() {
            @Override public void onConfigReady(AdRequest request) { result.add("ready"); }
            @Override public void onConfigFailed(AdRequest request, String reason) { result.add("failed " + reason); }
        }).fetch();
        // Returns null after 10 s if neither callback fires, which fails the caller's
        // assertEquals.
        return result.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void lookupsFallBackFromAdnToSlotToGlobalAndListenersHearChangedGlobalKeys() throws Exception {
        AdEngine engine = start("{}", null);
        JSONObject data = new JSONObject("{\"global_config\":{\"g\":\"7\",\"k\":\"1\"},\"slot_configs\":[{\"slot_key\":\"S\","
                + "\"sdk_configs\":{\"k\":\"5\"},\"adn_config\":[{\"adn_id\":3,\"config\":{\"k\":\"9\"}}]}]}");
        // The same checks run against both ServerConfig implementations.
        for (ServerConfig config : new ServerConfig[] {new ConfigModel(ctx, engine), new ServerConfigImpl(ctx, engine)}) {
            BlockingQueue<String> changed = new ArrayBlockingQueue<>(4);
            // Stores g=6 before the listener is added, so the next putJson is a change to 7.
            config.putJson("S", new JSONObject("{\"global_config\":{\"g\":\"6\"}}"));
            config.addListener(new ServerConfig.ConfigCallback() {
                @Override public String[] getKeys() { return new String[] {"g"}; }
                @Override public void apply(String key, Object value) { changed.add(key + "=" + value); }
            });
            config.putJson("S", data);
            assertEquals("g=7", changed.poll(5, TimeUnit.SECONDS));
            // Lookup order traced: adn 3 has k=9; adn 4 has no entry so the slot's k=5 wins; g is
            // absent from the slot so global 7 is used; a missing key returns the default "d"; the
            // global k stays 1 whatever the slot says.
            assertEquals(9, config.getInt("S", 3, "k", 0));
            assertEquals(5, config.getInt("S", 4, "k", 0));
            assertEquals(7L, config.getLong("S", "g", 0L));
            assertEquals("d", config.getString("S", "none", "d"));
            assertEquals(1, config.getGlobalInt("k", 0));
            assertFalse(config.isSlotConfigExpired("S"));
            // A key new to global_config is heard too, and a listener may remove itself meanwhile.
            config.addListener(new ServerConfig.ConfigCallback() {
                @Override public String[] getKeys() { return new String[] {"a"}; }
                @Override public void apply(String key, Object value) { config.removeListener(this); changed.add(key + "=" + value); }
            });
            // Both keys change here, and they are heard in the order a, then g.
            config.putJson("S", new JSONObject("{\"global_config\":{\"a\":\"1\",\"g\":\"8\"}}"));
            assertEquals("a=1", changed.poll(5, TimeUnit.SECONDS));
            assertEquals("g=8", changed.poll(5, TimeUnit.SECONDS));
        }
        // An answer without global_config keeps the saved one for the next start.
        new ConfigModel(ctx, engine).putJson("S", new JSONObject("{\"slot_configs\":[]}"));
        // g=8 was stored by the last pass of the loop, and a fresh ConfigModel reads it back.
        assertEquals(8, new ConfigModel(ctx, engine).getGlobalInt("g", 0));
    }

    @Test
    public void commonParamsSurviveANewEngine() throws Exception {
        // Sets a common param, then checks both the current engine and the one returned after a
        // second init.
        start("{}", null).setCommonParamByKey("utdid", "u-42");
        assertEquals("u-42", RemoteEngine.getInstance().getCommonParamByKey("utdid"));
        assertEquals("u-42", start("{}", null).getCommonParamByKey("utdid"));
    }

    @Test
    public void slotKeysComeFromTheRequestThePreferencesOrTheSlotFetcher() throws Exception {
        // Primary and backup both point at /slot, so one answer serves either.
        AdEngine engine = start("{\"config_url\":\"" + base + "/slot\",\"config_url_bk\":\"" + base + "/slot\"}", null);
        answers.put("/slot", "200 {\"code\":0,\"data\":{\"app_key\":\"ak\",\"slot_key\":\"sk\"}}");
        String app = "A" + System.nanoTime();
        RequestInfo direct = new RequestInfo();
        // With trafficType 1 and an explicit slot key the request resolves to the given app and
        // slot without any request, leaving hits empty.
        direct.trafficType = 1;
        assertEquals("resolved app1 s1", resolve(new AdRequest(engine, "app1", "s1", direct)));
        RequestInfo info = new RequestInfo();
        // No slot key here; app_id and ad_type in trafficInfo drive a fetch from /slot.
        info.trafficInfo = "{\"app_id\":\"" + app + "\",\"ad_type\":1}";
        assertEquals("resolved ak sk", resolve(new AdRequest(engine, "app1", null, info)));
        assertTrue(hits.get(0).contains(app));
        assertEquals("resolved ak sk", resolve(new AdRequest(engine, "app1", null, info)));
        // Still one request: the second resolve for the same app id needs no fetch.
        assertEquals(1, hits.size());

        answers.put("/slot", "200 {\"code\":0,\"data\":{}}");
        // The new app id is not yet resolved, and empty data yields an error keyed by app_id and
        // ad_type, e.g. "Bxxx|2".
        info.trafficInfo = "{\"app_id\":\"B" + app + "\",\"ad_type\":2}";
        assertEquals("error B" + app + "|2: remote slotKey or appKey error", resolve(new AdRequest(engine, "app1", null, info)));
        answers.remove("/slot");
        // With /slot removed both URLs reply 500, so the reason ends with the parse-fail text.
        assertTrue(resolve(new AdRequest(engine, "app1", null, info)).endsWith("[parase config fail]"));
    }

    private String resolve(AdRequest request) throws InterruptedException {
        BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        new SlotKeyCache(new SlotKeyCache.SlotCallback() {
            @Override public void onSlotResolved(AdRequest r, String appKey, String slotKey) { result.add("resolved " + appKey + " " + slotKey); }
            @Override public void onSlotError(AdRequest r, String msg) { result.add("error " + msg); }
        }).fetchSlot(request);
        return result.poll(10, TimeUnit.SECONDS);
    }
}
