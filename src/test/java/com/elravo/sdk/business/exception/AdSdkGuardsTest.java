/*
 * Exercises the SDK's protective features under Robolectric: negative-feedback block rules and
 * quality reports, the crash handler's whitelist and splash-time config clearing, detection of
 * activity starts not backed by a real click, and the banner touch guard with the link and scroll
 * services. setUp initialises the SDK before each test with auto-click detection on, a crash
 * callback that reports a showing splash, and a fresh slot whose global config whitelists
 * exceptions created in this class's boom method. Tests that need a server start one on a free
 * local port and point the slot's config at it, then poll shared lists until the asynchronous work
 * lands.
 */
package com.elravo.sdk.business.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.elravo.api.OuterSettings;
import com.elravo.api.RequestInfo;
import com.elravo.api.SdkConfig;
import com.elravo.api.delegate.IExceptionHandlerCallback;
import com.elravo.logger.excptionpolicy.ExceptionPolicyHandler;
import com.elravo.sdk.business.ad.NativeAd;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.detect.BannerTouchGuard;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.AdFilter;
import com.elravo.sdk.business.negative.NegativeAdController;
import com.elravo.sdk.business.negative.NegativeLogger;
import com.elravo.sdk.business.negative.model.setting.storage.ConfigStorage;
import com.elravo.sdk.business.negative.model.setting.storage.rule.ForbiddenRule;
import com.elravo.sdk.remote.RemoteNoahSdk;
import com.elravo.sdk.service.RemoteEngine;
import com.elravo.sdk.service.TouchScrollService;
import com.elravo.sdk.util.ActivityUtil;
import com.elravo.sdk.util.ThreadUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdSdkGuardsTest {

    /**
     * Returned by the crash callback as the caches to clear; the splash test creates a file of
     * this name in the app data directory and expects the clear policy to delete it.
     */
    private final List<String> cleared = List.of("splash_cache");
    /**
     * A new key per test, from System.nanoTime, so rules and config written in one test never
     * match another test's slot.
     */
    private String slot;

    @Before
    public void setUp() throws Exception {
        OuterSettings settings = new OuterSettings() {
            @Override public boolean forceUseOldModel() { return true; }
            @Override public boolean isOpenClickDectiv() { return true; }
        };
        // Auto-click detection is turned on, with this class's simple name in its list, for the
        // activity-start test.
        RemoteNoahSdk.init(new SdkConfig(RuntimeEnvironment.getApplication(), "app1", settings)
                .put("sdk_auto_click_detect", "1").put("sdk_auto_click_list", "AdSdkGuardsTest")
                .setExceptionHandlerCallback(new IExceptionHandlerCallback() {
                    @Override public List<String> tobeClearedCaches() { return cleared; }
                    @Override public boolean isSplashShowing() { return true; }
                }));
        slot = "G" + System.nanoTime();
        // The whitelist entry matches a throwable whose frame 0 is boom in this class; frame 0 is
        // where the throwable was created, so only exceptions built inside boom qualify, which the
        // crash test checks against one built in the test method itself.
        RemoteEngine.getInstance().getConfig().putJson(slot, new JSONObject("{\"global_config\":{\"nhlog_excep_whitelist\":"
                + "\"[{'mode':1,'max_index':3,'elements':[{'clz_name':'" + getClass().getName() + "','method_name':'boom','frame_index':0}]}]\"},"
                + "\"slot_configs\":[{\"slot_key\":\"" + slot + "\",\"ad_type\":1}]}"));
    }

    /**
     * Builds an adapter on the current slot whose param 2004 is the given asset id; the dislike
     * rule is awaited as "ad-x1-" and AdFilter is expected to match on this id, so two adapters
     * with the same id count as the same ad.
     */
    private AdAdapter ad(String assetId) throws Exception {
        AdRequest request = new AdRequest(RemoteEngine.getInstance(), "app1", slot, new RequestInfo());
        AdnConfig config = new AdnConfig(new JSONObject("{\"adn_id\":2,\"placement_id\":\"p1\"}"));
        NativeAd product = new NativeAd(config);
        product.setParam(2004, assetId);
        product.setParam(1005, System.currentTimeMillis());
        product.setParam(119, 60000L);
        return new AdAdapter(request, config, product);
    }

    /**
     * Polls the rule file every 10 ms, up to 200 times (about 2 s), in case the write lands after
     * dislike returns; it returns silently on timeout and leaves failure to later asserts, and
     * String.valueOf turns a null read into "null" so contains still works.
     */
    private static void awaitRule(File dir, String rule) throws InterruptedException {
        for (int i = 0; i < 200 && !String.valueOf(NegativeLogger.readJsonFile(ForbiddenRule.FILE_NAME, dir.getPath())).contains(rule); i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Exists so the throwable's top stack frame is this method, the one the whitelist in setUp
     * names.
     */
    private static Throwable boom() {
        return new IllegalStateException("boom");
    }

    @Test
    public void blockRulesAreSavedWithTheirLimitsReadBackAndBlockMatchingAds() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "noah_ads");
        // 121 rule entries: one whose time and span are both 1, then a0 to a119 stamped now with a
        // 60000 span; the "other" key gets the same array.
        JSONArray many = new JSONArray().put("ad-old-1-1");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 120; i++) {
            many.put("ad-a" + i + "-" + now + "-60000");
        }
        NegativeLogger.writeJsonFile(new JSONObject().put("rule_ad", many).put("other", many), ForbiddenRule.FILE_NAME, dir.getPath());
        JSONObject read = new ConfigStorage<>(RemoteEngine.getInstance(), null).readConfigData(ForbiddenRule.FILE_NAME);
        // Of the 121 entries the read keeps 100, starting at a20, so the first entry and a0 to a19
        // are gone; a key other than rule_ad does not survive the read.
        assertEquals(100, read.getJSONArray("rule_ad").length());
        assertEquals("ad-a20-" + now + "-60000", read.getJSONArray("rule_ad").getString(0));
        assertFalse(read.has("other"));

        AdAdapter disliked = ad("x1");
        // An ad rule and then a slot-wide rule, each awaited in the file by its prefix so the
        // checks below see both.
        NegativeAdController.INSTANCE.dislike(disliked, NegativeAdController.RULE_AD, 60000);
        awaitRule(dir, "ad-x1-");
        NegativeAdController.INSTANCE.dislike(disliked, NegativeAdController.RULE_ALL, 60000);
        awaitRule(dir, "all-" + slot);
        // A new adapter with asset x1 is filtered and one with x2 is not, while the slot-wide rule
        // shows through shouldBlock for the request.
        assertTrue(AdFilter.isFiltered(disliked.getAdRequest(), ad("x1")));
        assertFalse(AdFilter.isFiltered(disliked.getAdRequest(), ad("x2")));
        assertTrue(NegativeAdController.INSTANCE.shouldBlock(disliked.getAdRequest()));

        // A quality report of the ad goes to the report server as a stat event.
        List<String> reports = new CopyOnWriteArrayList<>();
        // Port 0 takes a free port; the handler records each request body and answers 200 with no
        // body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            reports.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        // Points the slot's report_url at this server before the report is sent.
        RemoteEngine.getInstance().getConfig().putJson(slot, new JSONObject("{\"global_config\":{\"report_url\":\"http://127.0.0.1:"
                + server.getAddress().getPort() + "/\"},\"slot_configs\":[{\"slot_key\":\"" + slot + "\",\"ad_type\":1}]}"));
        NegativeAdController.INSTANCE.report(disliked, List.of(1, 2), "too loud");
        // Up to 500 polls of 10 ms, about 5 s, for a body holding the reason text.
        for (int i = 0; i < 500 && reports.stream().noneMatch(r -> r.contains("too loud")); i++) {
            Thread.sleep(10);
        }
        server.stop(0);
        JSONObject report = new JSONObject(reports.stream().filter(r -> r.contains("too loud")).findFirst().get());
        assertEquals("report", report.getString("action"));
        // The rule ids List.of(1, 2) are expected as the string "[1,2]", not as a JSON array.
        assertEquals("[1,2]", report.getString("rule_id_set"));
    }

    @Test
    public void sdkCrashHandlerSwallowsWhitelistedCrashesAndClearsConfigDuringSplash() throws Exception {
        // RemoteNoahSdk.init in setUp is expected to have installed the policy handler as the
        // default uncaught handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionPolicyHandler);
        Throwable ex = boom();
        assertTrue(new WhitelistPolicy().isMatch(Thread.currentThread(), ex));
        // Same type and thread but created here, so frame 0 is this test method and the whitelist
        // does not match.
        assertFalse(new WhitelistPolicy().isMatch(Thread.currentThread(), new IllegalStateException()));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
        // Calling the handler directly must not rethrow; the first log under its tag is expected
        // to name WhitelistPolicy.
        assertTrue(ShadowLog.getLogsForTag("nh-exception-handler").get(0).msg.contains("WhitelistPolicy"));

        File cache = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "splash_cache");
        assertTrue(cache.createNewFile());
        ClearConfigurePolicy policy = new ClearConfigurePolicy();
        // Matches because the callback reports a showing splash; one handle call is expected to
        // return false, delete the listed cache file and switch off templates for the slot.
        assertTrue(policy.isMatch(Thread.currentThread(), ex));
        assertFalse(policy.handle(Thread.currentThread(), ex));
        assertFalse(cache.exists());
        assertFalse(RemoteEngine.getInstance().getConfig().isTemplateEnabled(slot));
    }

    @Test
    public void activityStartFromAnAdStackWithoutTouchClickAndShowIsFlagged() throws Exception {
        // Two external starts with no touch, click or show recorded before them: an http link and
        // a market link.
        ActivityUtil.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://x.test/")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        ActivityUtil.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Looper[] worker = new Looper[1];
        // Captures the looper of thread type 3 so its clock can be advanced; the loop waits up to
        // about 1 s for the posted runnable to run.
        ThreadUtil.post(3, () -> worker[0] = Looper.myLooper());
        for (int i = 0; i < 100 && worker[0] == null; i++) {
            Thread.sleep(10);
        }
        // Advances that looper by 6 s so delayed detection work runs now; exactly one detector log
        // is expected, and the timeline holds the http start's data but no market URI.
        shadowOf(worker[0]).idleFor(Duration.ofSeconds(6));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AutoClickDetectiver");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.startsWith("click is not normal"));
        StringBuilder timeline = new StringBuilder();
        ShadowLog.getLogsForTag("Noah-Text").forEach(item -> timeline.append(item.msg));
        assertTrue(timeline.toString().contains("data = http://x.test/"));
        assertFalse(timeline.toString().contains("market://"));
    }

    @Test
    public void bannerGuardSwallowsOutsideTouchesAndTheLinkAndScrollServicesWork() {
        // The guard built with third argument false consumes a down at (5, 5), while the one built
        // with true lets it through.
        BannerTouchGuard guard = new BannerTouchGuard(RuntimeEnvironment.getApplication(), false, false, "#000000");
        BannerTouchGuard open = new BannerTouchGuard(RuntimeEnvironment.getApplication(), false, true, null);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        assertTrue(guard.dispatchTouchEvent(down));
        assertFalse(open.dispatchTouchEvent(down));

        // A deep link given to the click handler is expected to start an activity whose data is
        // that exact URI.
        RemoteEngine.getInstance().getClickHandler().handleClick("weixin://dl/x", null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("weixin://dl/x", started.getDataString());

        TouchScrollService service = new TouchScrollService(RuntimeEnvironment.getApplication(), true, true);
        FrameLayout layout = (FrameLayout) service.getTouchScrollView(RuntimeEnvironment.getApplication());
        layout.addView(service.getTouchServiceView(RuntimeEnvironment.getApplication()));
        long t = SystemClock.uptimeMillis();
        // The finger moves from x 900 to x 300, a 600 px drag to the left, which the layout turns
        // into scrollX 600 once computeScroll runs.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, 10, 0));
        layout.computeScroll();
        assertEquals(600, layout.getScrollX());
        assertEquals(android.view.View.VISIBLE, service.getTouchServiceView(null).getVisibility());
        // Vibrating with an argument of 2 must leave the shadow vibrator running.
        service.vibrate(RuntimeEnvironment.getApplication(), 2);
        assertTrue(shadowOf((android.os.Vibrator) RuntimeEnvironment.getApplication().getSystemService("vibrator")).isVibrating());
    }
}
