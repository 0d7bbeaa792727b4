/*
 * A single instance keeps drawAds, a map from slot id to draw ads loaded ahead. loadDrawVideoAd
 * takes a slot's list out of that map. preloadDrawAdWf refills it by running loadDrawVideoAd
 * itself and storing what arrives. Feed and reward requests set the tt app id and tt unit id on
 * the slot before handing off to TtAdLoader.
 */
package com.lannevel.union.sdk.manager;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.feed.RewardVideoListener;
import com.lannevel.union.sdk.loader.TtAdLoader;
import com.lannevel.union.sdk.strategy.DrawVideoWaterfallLoader;
import com.lannevel.union.sdk.strategy.FeedWaterfallLoader;
import com.lannevel.union.sdk.strategy.FullScreenWaterfallLoader;
import com.lannevel.union.sdk.strategy.SplashWaterfallLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The union SDK's loading front end: each request starts with tt and the ad type's waterfall for
 * the backups; the splash walks the server's waterfall from its head. Draw video ads preloaded for
 * a slot are handed out first while still valid.
 */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    /**
     * Every read and write synchronizes on the map itself.
     */
    private final Map<String, List<UnionDrawVideoAd>> drawAds = new HashMap<>();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void loadDrawVideoAd(UnionAdSlot slot, UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        List<UnionDrawVideoAd> preloaded;
        synchronized (this.drawAds) {
            // Removing rather than reading hands each preloaded list out once and leaves it owned
            // by this call, so it can be filtered outside the lock.
            preloaded = this.drawAds.remove(slot.getSlotId());
        }
        if (preloaded != null) {
            // Ads that are no longer valid are dropped; if none remain, a fresh load runs as if
            // nothing had been preloaded.
            preloaded.removeIf(ad -> !ad.isValid());
            if (!preloaded.isEmpty()) {
                listener.onLoad(preloaded);
                return;
            }
        }
        slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
        new DrawVideoWaterfallLoader(slot, listener).loadSdk("__sdk__tt", "");
    }

    /** Loads the slot's next draw video ads through its waterfall for the next loadDrawVideoAd; called on each show. */
    public void preloadDrawAdWf(UnionAdSlot slot) {
        // Goes through loadDrawVideoAd, so a stored list that is still valid is taken and stored
        // back filtered instead of a new load running.
        loadDrawVideoAd(slot, new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            @Override
            public void onLoad(List<UnionDrawVideoAd> ads) {
                synchronized (AdManager.this.drawAds) {
                    // A copy is stored so that the list the loader delivered is not the one later
                    // filtered by loadDrawVideoAd.
                    AdManager.this.drawAds.put(slot.getSlotId(), new ArrayList<>(ads));
                }
            }

            @Override
            public void onError(int code, String msg) {
                // A failed preload only logs; the next loadDrawVideoAd for the slot then loads
                // afresh.
                BLogger.d("UAD_LOG", "preload of draw slot " + slot.getSlotId() + " failed: " + code + " " + msg);
            }
        });
    }

    public void loadFeedAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener) {
        slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
        // The slot's tt unit id replaces any the caller set.
        slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
        TtAdLoader.loadAd(slot, listener, new FeedWaterfallLoader(slot, listener), "", false);
    }

    /** extAdInfo names the slot whose full-screen backup list the server gives. */
    public void loadRewardVideoAd(UnionAdSlot slot, String extAdInfo, UnionRewardVideoAd.UnionRewardVideoAdListener callback) {
        RewardVideoListener listener = new RewardVideoListener();
        listener.callback = callback;
        listener.context = AdUnionTool.getAdTool().getContext();
        // The listener carries the caller's callback, a context and the full-screen waterfall, and
        // the waterfall is given the listener in turn.
        listener.strategy = new FullScreenWaterfallLoader(slot, listener, extAdInfo);
        slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
        // Unlike feed's lookup, this one adds the key fs.
        slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt", "fs"));
        TtAdLoader.loadRewardAd(slot, listener);
    }

    public void loadSplashAd(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, long timeoutMs) {
        new SplashWaterfallLoader(slot, AdTool.getAdTool().getAdxManager().getWaterfall(slot.getSlotId(), null), listener, timeoutMs).loadNext("");
    }
}
