/*
 * Loads ads through AdManager's four entry points (draw video, feed, reward video and splash)
 * against the slot setting in SETTING, and records each listener callback as a string in events so
 * that a whole run can be compared in one assert. Before each test, setUp gives AdUnionTool app
 * ids for three networks and passes SETTING to the ADX manager, so every slot id a test loads must
 * be listed there. The draw and feed tests assert straight after loading, so their callbacks must
 * arrive during the load call. The reward-video and splash tests idle the main looper first,
 * because their results are posted to it.
 */
package com.lannevel.union.sdk.manager;

import static org.junit.Assert.assertEquals;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The four waterfalls started through AdManager; the stand-in networks fail a unit id naming "fail". */
@RunWith(RobolectricTestRunner.class)
public class AdManagerWaterfallTest {
    /**
     * Each entry under "as" is a slot id with its sources under "so", in either a "wf" or an "fs"
     * list; each source has a network id and a unit id "si". The splash1 sources also carry pos,
     * vt and cpm, which the splash test reads back from the slot. The network ids "vv" and "xx"
     * are not among those passed to init.
     */
    private static final String SETTING = """
            {"data": {"as": [
              {"id": "draw1", "wf": {"so": [{"id": "tt", "si": "tt-fail"}, {"id": "gdt", "si": "gdt-fail"}, {"id": "ks", "si": "ks-d"}]}},
              {"id": "draw2", "wf": {"so": [{"id": "tt", "si": "tt-fail"}, {"id": "gdt", "si": "gdt-fail"}, {"id": "ks", "si": "ks-fail"}]}},
              {"id": "feed1", "wf": {"so": [{"id": "tt", "si": "tt-fail"}, {"id": "gdt", "si": "gdt-f"}]}},
              {"id": "feed2", "wf": {"so": [{"id": "tt", "si": "tt-fail"}, {"id": "gdt", "si": "gdt-fail"}]}},
              {"id": "fs1", "fs": {"so": [{"id": "tt", "si": "tt-fail"}, {"id": "gdt", "si": "gdt-fail"}, {"id": "ks", "si": "ks-r"}]}},
              {"id": "fs2", "fs": {"so": [{"id": "tt", "si": "tt-fail"}, {"id": "vv", "si": "vv-r"}]}},
              {"id": "splash1", "wf": {"so": [{"id": "gdt", "si": "gdt-fail", "pos": 1, "vt": 1000, "cpm": "9"},
                                             {"id": "tt", "si": "tt-s", "pos": 2, "vt": 600000, "cpm": "8.5"}]}},
              {"id": "splash2", "wf": {"so": [{"id": "tt", "si": "tt-slow"}, {"id": "ks", "si": "ks-s"}]}},
              {"id": "splash3", "wf": {"so": [{"id": "xx", "si": "xx-s"}, {"id": "ks", "si": "ks-s"}]}}
            ]}}""";
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test and
     * holds callbacks in the order they arrived.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The keys must match the network ids used in SETTING; leaving out "vv" and "xx" is what
        // the fs2 and splash3 cases rely on.
        AdUnionTool.getAdTool().init(RuntimeEnvironment.getApplication(), Map.of("tt", "1", "gdt", "2", "ks", "3"));
        AdTool.getAdTool().getAdxManager().setAdSetting(SETTING);
    }

    private static UnionAdSlot slot(String slotId) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.setSlotId(slotId);
        // Three ads are asked for, yet the feed test expects a list of one, so the count does not
        // decide how many ads come back.
        slot.setAdCount(3);
        return slot;
    }

    @Test
    public void drawVideoTriesGdtThenKsAndStopsThere() {
        UnionDrawVideoAd.UnionDrawVideoAdListener listener = new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            @Override public void onLoad(List<UnionDrawVideoAd> ads) { events.add(ads.get(0).getSource()); }
            @Override public void onError(int code, String msg) { events.add(code + " " + msg); }
        };
        // In draw1, tt and gdt fail and ks-d loads, so "ks" is recorded and no further source is
        // tried.
        AdManager.getInstance().loadDrawVideoAd(slot("draw1"), listener);
        // In draw2, all three sources fail, and only the last error reaches onError: code 40003
        // with a message prefixed by the network id.
        AdManager.getInstance().loadDrawVideoAd(slot("draw2"), listener);
        assertEquals(List.of("ks", "40003 ks: no ad for ks-fail"), events);
    }

    @Test
    public void feedHasOneBackupForOneAd() {
        UnionFeedAd.UnionFeedAdListener listener = new UnionFeedAd.UnionFeedAdListener() {
            @Override public void onLoad(List<UnionFeedAd> ads) { events.add(ads.size() + " " + ads.get(0).getSource()); }
            @Override public void onError(int code, String msg) { events.add(msg); }
        };
        AdManager.getInstance().loadFeedAd(slot("feed1"), listener);
        // In feed1, tt fails and gdt-f gives one ad ("1 gdt"); in feed2, both fail and only gdt's
        // message is recorded.
        AdManager.getInstance().loadFeedAd(slot("feed2"), listener);
        assertEquals(List.of("1 gdt", "gdt: no ad for gdt-fail"), events);
    }

    @Test
    public void fullScreenWalksTheBackupListSkippingTheFailedNetwork() {
        UnionRewardVideoAd.UnionRewardVideoAdListener callback = new UnionRewardVideoAd.UnionRewardVideoAdListener() {
            @Override public void onLoad(UnionRewardVideoAd ad) { events.add(ad.getSource()); }
            @Override public void onError(int code, String msg) { events.add(msg); }
        };
        AdManager.getInstance().loadRewardVideoAd(slot("fs1"), "fs1", callback);
        // The reward-video result is posted to the main looper, so it is only delivered once the
        // looper idles.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("ks"), events);
        // Exactly one "uad" log line names sdk=tt, so the failed tt source is tried once and not
        // tried again for the later sources.
        assertEquals(1, ShadowLog.getLogsForTag("uad").stream().filter(l -> l.msg.contains("sdk=tt")).count());
        AdManager.getInstance().loadRewardVideoAd(slot("fs2"), "fs2", callback);
        ShadowLooper.idleMainLooper();
        // In fs2, tt fails and vv was never initialised, so the error is "vv: no sdk" and no ad
        // loads.
        assertEquals(List.of("ks", "vv: no sdk"), events);
    }

    @Test
    public void splashWalksTheServerWaterfallWithItsTimeout() {
        UnionSplashAd.UnionSplashAdListener listener = new UnionSplashAd.UnionSplashAdListener() {
            @Override public void onLoad(UnionSplashAd ad) { events.add(ad.getSource()); }
            @Override public void onError(int code, String msg) { events.add(msg); }
        };
        UnionAdSlot slot = slot("splash1");
        AdManager.getInstance().loadSplashAd(slot, listener, 3000);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("tt"), events);
        // After the load, the slot carries the winning source's values from SETTING: the unit id,
        // pos as a string, vt as a long and cpm. These are the second splash1 entry's values,
        // because gdt-fail at pos 1 failed first.
        assertEquals(List.of("tt-s", "2", 600000L, "8.5"), List.of(slot.getUnitId(), slot.getWf_sort(), slot.getValid_time(), slot.getCpm()));

        AdManager.getInstance().loadSplashAd(slot("splash2"), listener, 3000);
        // tt-slow gives no answer, so at 2999 ms nothing new has arrived and events still holds
        // only "tt". The extra 1 ms reaches the 3000 ms timeout passed to loadSplashAd, and the
        // waterfall then moves on to ks.
        ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
        assertEquals(1, events.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(List.of("tt", "ks"), events);

        // The xx network was not initialised, so splash3 goes on to ks-s and records "ks".
        AdManager.getInstance().loadSplashAd(slot("splash3"), listener, 3000);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("tt", "ks", "ks"), events);
    }
}
