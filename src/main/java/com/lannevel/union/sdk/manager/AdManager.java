package com.lannevel.union.sdk.manager;

import com.lannevel.adx.sdk.AdTool;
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

/**
 * The union SDK's loading front end: each request starts with tt and the ad type's waterfall for
 * the backups; the splash walks the server's waterfall from its head.
 */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void loadDrawVideoAd(UnionAdSlot slot, UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
        new DrawVideoWaterfallLoader(slot, listener).loadSdk("__sdk__tt", "");
    }

    public void loadFeedAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener) {
        slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
        slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
        TtAdLoader.loadAd(slot, listener, new FeedWaterfallLoader(slot, listener), "", false);
    }

    /** extAdInfo names the slot whose full-screen backup list the server gives. */
    public void loadRewardVideoAd(UnionAdSlot slot, String extAdInfo, UnionRewardVideoAd.UnionRewardVideoAdListener callback) {
        RewardVideoListener listener = new RewardVideoListener();
        listener.callback = callback;
        listener.context = AdUnionTool.getAdTool().getContext();
        listener.strategy = new FullScreenWaterfallLoader(slot, listener, extAdInfo);
        slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
        slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt", "fs"));
        TtAdLoader.loadRewardAd(slot, listener);
    }

    public void loadSplashAd(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, long timeoutMs) {
        new SplashWaterfallLoader(slot, AdTool.getAdTool().getAdxManager().getWaterfall(slot.getSlotId(), null), listener, timeoutMs).loadNext("");
    }
}
