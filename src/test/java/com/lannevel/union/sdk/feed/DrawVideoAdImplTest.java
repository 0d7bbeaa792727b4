/*
 * Checks draw video ads that AdManager loads from a waterfall setting and that are shown as views
 * in a Robolectric activity, with the ad's timers driven by the main looper's clock. setUp
 * registers three networks and installs SETTING, where each slot id lists network units tried in
 * order. Every listener call lands in events through one proxy, and report names are read from log
 * tag "uad". Tests build an ad with load or wrap one directly with bind, attach it with show, and
 * advance time with idle.
 */
package com.lannevel.union.sdk.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.loader.TtAdLoader;
import com.lannevel.union.sdk.manager.AdManager;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Draw video ads loaded through AdManager from the stand-in networks, shown in an activity; the ad's clock is the looper's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lannevel.union.sdk.feed")
public class DrawVideoAdImplTest {
    /**
     * Each slot id maps to a waterfall "so" of network and unit ids. The gdt0 test shows a
     * "tt-fail" unit yields no ad, so the next entry is used. Shown texts derive from the unit id,
     * e.g. "tt-d#0".
     */
    private static final String SETTING = """
            {"data": {"as": [
              {"id": "tt0", "wf": {"so": [{"id": "tt", "si": "tt-d"}]}},
              {"id": "tt1", "wf": {"so": [{"id": "tt", "si": "tt-d"}]}},
              {"id": "tt4", "wf": {"so": [{"id": "tt", "si": "tt-d"}]}},
              {"id": "dl", "wf": {"so": [{"id": "tt", "si": "tt-download"}]}},
              {"id": "gdt0", "wf": {"so": [{"id": "tt", "si": "tt-fail"}, {"id": "gdt", "si": "gdt-app"}]}},
              {"id": "gdt1", "wf": {"so": [{"id": "tt", "si": "tt-fail"}, {"id": "gdt", "si": "gdt-d"}]}},
              {"id": "gdt3", "wf": {"so": [{"id": "tt", "si": "tt-fail"}, {"id": "gdt", "si": "gdt-d"}]}},
              {"id": "ks", "wf": {"so": [{"id": "tt", "si": "tt-fail"}, {"id": "gdt", "si": "gdt-fail"}, {"id": "ks", "si": "ks-d"}]}}
            ]}}""";
    /**
     * Names of the listener calls, in call order.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * One proxy implements all three listener interfaces and records each called method's name.
     */
    private final Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {UnionDrawVideoAd.InteractionListener.class,
            UnionDrawVideoAd.VideoListener.class, UnionDrawVideoAd.CustomItemClickListener.class}, (proxy, method, args) -> events.add(method.getName()));
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), Map.of("tt", "1", "gdt", "2", "ks", "3"));
        AdTool.getAdTool().getAdxManager().setAdSetting(SETTING);
        // setup() brings the activity to resumed, so attached ad views become visible.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private UnionDrawVideoAd load(String slotId, int scene) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        slot.setScene(scene);
        List<UnionDrawVideoAd> loaded = new ArrayList<>();
        AdManager.getInstance().loadDrawVideoAd(slot, new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            @Override public void onLoad(List<UnionDrawVideoAd> ads) { loaded.addAll(ads); }
            @Override public void onError(int code, String msg) { }
        });
        // The list is read right after loadDrawVideoAd returns; if no ad has been delivered by
        // then, the result is null.
        return loaded.isEmpty() ? null : bind(loaded.get(0));
    }

    private UnionDrawVideoAd bind(UnionDrawVideoAd ad) {
        ad.setVideoListener((UnionDrawVideoAd.VideoListener) recorder);
        ad.setCustomItemClickListener((UnionDrawVideoAd.CustomItemClickListener) recorder);
        ad.setInteractionListener((UnionDrawVideoAd.InteractionListener) recorder);
        return ad;
    }

    private View show(UnionDrawVideoAd ad) {
        // Attaching the view starts showing and playback; idling runs the work this posts.
        activity.setContentView(ad.getDrawView());
        ShadowLooper.idleMainLooper();
        return ad.getDrawView();
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs every task that falls due, including ad
        // countdowns.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Collects texts depth-first, each followed by "|", e.g. "Title|Desc|Open|".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        // The loop condition also covers views that are neither TextView nor ViewGroup, which give
        // an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static void assertShows(UnionDrawVideoAd ad, String... texts) {
        String shown = texts(ad.getDrawView());
        for (String text : texts) {
            // A text matches as a whole TextView or with an " ad" suffix, so "Open" matches
            // "Open|" or "Open ad|".
            assertTrue(text + " in " + shown, shown.contains(text + "|") || shown.contains(text + " ad|"));
        }
    }

    private static List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("uad")) {
            // Lines starting with "error" are skipped; the first word names the report, e.g.
            // "play_duration".
            if (!item.msg.startsWith("error")) {
                reports.add(item.msg.split(" ")[0]);
            }
        }
        return reports;
    }

    @Test
    public void eachSourceBuildsItsViewWithTitleDescriptionAndButton() {
        UnionDrawVideoAd post = load("tt0", 0);
        assertShows(post, "tt-d#0", "Video of tt-d#0", "Open");
        post.render();
        // After render, 8 s of clock bring the detail card to visible.
        idle(8_000);
        assertEquals(View.VISIBLE, post.getDrawView().findViewById(R.id.rl_ad_detail_card).getVisibility());
        assertShows(load("tt0", 2), "tt-d#0", "查看详情");
        assertShows(load("gdt0", 0), "App of gdt-app#0", "gdt-app#0", "立即下载");
        assertShows(load("ks", 2), "ks-d#0", "Video of ks-d#0", "Open");

        UnionAdSlot slot = new UnionAdSlot();
        slot.setUnitId("tt-x");
        // Calls the network loader directly with unit "tt-x"; its onLoad checks the texts inside
        // the callback.
        TtAdLoader.loadAd(slot, null, new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            @Override public void onLoad(List<UnionDrawVideoAd> ads) { assertShows(bind(ads.get(0)), "tt-x#0", "Video of tt-x#0", "Open"); }
            @Override public void onError(int code, String msg) { events.add(msg); }
        }, "", true);
        // Wraps an ADX ad directly instead of loading it, so its source is "adx".
        UnionDrawVideoAd adx = bind(new DrawVideoAdImpl(new LiquidDrawVideoAd("a1", "Adx title", "Adx text", "Go", "ad.mp4", 12), new AdInfo(), slot));
        assertShows(adx, "Adx title", "Adx text", "Go");
        assertEquals("adx", adx.getSource());
        assertEquals(List.of("onRenderSuccess"), events.subList(0, 1));
        // Six ads are built in this test and the count of onRenderSuccess is six: 6 − 1 = 5.
        assertEquals(5, events.stream().filter("onRenderSuccess"::equals).count() - 1);
    }

    @Test
    public void videoEventsAndTheRewardCountdownReachTheHost() {
        UnionDrawVideoAd ad = load("tt1", 1);
        View view = show(ad);
        // Showing fires these four calls in this order.
        assertEquals(List.of("onRenderSuccess", "onAdShow", "onVideoLoad", "onVideoAdStartPlay"), events);
        TextView time = view.findViewById(R.id.ad_video_time);
        idle(3_000);
        assertEquals("12s", time.getText().toString());
        // Replacing the content view detaches the ad, which pauses it; the countdown then stays at
        // 12s through 3 s more.
        activity.setContentView(new View(activity));
        assertTrue(events.contains("onVideoAdPaused"));
        idle(3_000);
        assertEquals("12s", time.getText().toString());
        assertEquals(List.of("show", "impression", "play_duration"), reports());

        TextView gdtTime = show(load("gdt1", 1)).findViewById(R.id.ad_video_time);
        idle(3_000);
        // A gdt ad's countdown reads the same after the same 3 s.
        assertEquals("12s", gdtTime.getText().toString());
    }

    @Test
    public void aPausedCountdownGoesOnWhenPlayContinuesWhateverAnotherAdDoes() {
        View view = show(load("tt1", 1));
        TextView time = view.findViewById(R.id.ad_video_time);
        idle(3_000);
        // Loading and releasing a second ad must not stop this ad's countdown.
        bind(load("tt1", 1)).release();
        idle(3_000);
        assertEquals("9s", time.getText().toString());
        // Detaching pauses for 3 s; reattaching and idling resume the countdown from where it
        // stopped.
        activity.setContentView(new View(activity));
        idle(3_000);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        idle(3_000);
        assertEquals("5s", time.getText().toString());
    }

    /** A network ad that hands the test what the ad sets on it. */
    private static <T> T network(Class<T> type, List<Object> given) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            given.addAll(args == null ? List.of() : Arrays.asList(args));
            return method.getReturnType() == int.class ? 2 : method.getReturnType() == boolean.class ? false : null;
        }));
    }

    private static <T> T given(List<Object> given, Class<T> type) {
        // Picks the first argument of the type; get() throws if the ad passed none.
        return type.cast(given.stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void aPauseAfterAResumeReportsThePlaySinceTheResume() {
        // tt ad: 1 s of play, then detach reports 1000; reattach, 2 s more, then detach reports
        // 2000.
        View view = show(load("tt0", 2));
        idle(1_000);
        activity.setContentView(new View(activity));
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        idle(2_000);
        activity.setContentView(new View(activity));

        List<Object> gdtGiven = new ArrayList<>();
        // Building the ad around the proxy makes it pass its media listener in, which is picked
        // out next.
        bind(new DrawVideoAdImpl(network(NativeUnifiedADData.class, gdtGiven), new AdInfo(), 2, new UnionAdSlot()));
        NativeADMediaListener gdt = given(gdtGiven, NativeADMediaListener.class);
        // Same sequence driven through the gdt listener: start, 1 s, pause, resume, 2 s, pause.
        gdt.onVideoStart();
        idle(1_000);
        gdt.onVideoPause();
        gdt.onVideoResume();
        idle(2_000);
        gdt.onVideoPause();

        List<Object> ksGiven = new ArrayList<>();
        bind(new DrawVideoAdImpl(network(KsDrawAd.class, ksGiven), new AdInfo(), 2, new UnionAdSlot()));
        KsDrawAd.AdInteractionListener ks = given(ksGiven, KsDrawAd.AdInteractionListener.class);
        // Same sequence through the ks listener.
        ks.onVideoPlayStart();
        idle(1_000);
        ks.onVideoPlayPause();
        ks.onVideoPlayResume();
        idle(2_000);
        ks.onVideoPlayPause();

        List<String> durations = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("uad")) {
            if (item.msg.startsWith("play_duration")) {
                durations.add(item.msg.substring(item.msg.lastIndexOf('=') + 1));
            }
        }
        // Each of the three networks reports 1000 then 2000: a pause after a resume counts only
        // the play since that resume.
        assertEquals(List.of("1000", "2000", "1000", "2000", "1000", "2000"), durations);
    }

    @Test
    public void releaseWhileTheDetailAnimatesLeavesNothingBehindThatFails() {
        UnionDrawVideoAd post = load("tt0", 0);
        post.render();
        // Released before the 8 s detail animation; idling past it must not throw.
        post.release();
        idle(8_000);
        UnionDrawVideoAd closed = load("tt0", 0);
        // Closing and releasing, then idling 1 s, likewise must run without failure.
        show(closed).findViewById(R.id.iv_close).performClick();
        closed.release();
        idle(1_000);
    }

    @Test
    public void exposureSlidesInTheInfoBarAndAClickIsReported() {
        View view = show(load("gdt3", 3));
        View infoBar = view.findViewById(R.id.adInfoContainer);
        // The info bar stays gone through 3400 ms and is visible by 3500 ms.
        assertEquals(View.GONE, infoBar.getVisibility());
        idle(3400);
        assertEquals(View.GONE, infoBar.getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, infoBar.getVisibility());
        // Clicking the action area is reported to the host and logged as "click".
        view.findViewById(R.id.layoutAction).performClick();
        assertTrue(events.containsAll(List.of("onAdShow", "onAdClick")));
        assertEquals(List.of("show", "impression", "click"), reports());
    }

    @Test
    public void anAppDownloadIsConfirmedAndItsStartAndFinishReportedOnce() {
        View view = show(load("dl", 2));
        // A title click on a download ad opens a confirmation dialog, and nothing is reported
        // until it is confirmed.
        view.findViewById(R.id.layoutTitle).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(reports().stream().noneMatch(r -> r.startsWith("download")));
        // Confirming starts the download; the later action click adds no second download_start or
        // download_finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2_000);
        view.findViewById(R.id.layoutAction).performClick();
        idle(2_000);
        assertTrue(events.containsAll(List.of("onTitleClick", "onDownload")));
        assertEquals(List.of("show", "impression", "download_start", "download_finish"), reports());
        // The install intent uses a content URI and grants read permission on it.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void validFor20MinutesOrItsValidTimeAndEachShowPreloadsTheNext() throws Exception {
        UnionDrawVideoAd shown = load("tt4", 2);
        show(shown);
        // The waterfall for tt4 is now empty, so the next load can only return the ad preloaded
        // when the first was shown.
        AdTool.getAdTool().getAdxManager().setAdSetting("{\"data\": {\"as\": [{\"id\": \"tt4\", \"wf\": {\"so\": []}}]}}");
        UnionDrawVideoAd preloaded = load("tt4", 2);
        assertNotNull(preloaded);
        assertNotSame(shown, preloaded);
        // A validTime of 60 000 ms makes it valid at 59 s and invalid at 61 s.
        preloaded.getAdInfo().validTime = 60_000;
        idle(59_000);
        assertTrue(preloaded.isValid());
        idle(2_000);
        assertFalse(preloaded.isValid());
        // The shown ad uses the 20-minute default: still valid at 59 + 2 + 18 × 60 s = 19 min 1 s,
        // and invalid one minute later.
        idle(18 * 60_000);
        assertTrue(shown.isValid());
        idle(1 * 60_000);
        assertFalse(shown.isValid());
    }
}
