/*
 * Requests ads from gdt's NativeUnifiedAD.loadData using the slot's unit id and ad count. The
 * result goes through an Answer made for the caller's ad type. The Answer is built before the
 * request, and both callbacks, onNoAD and onADLoaded, report through that one object. Draw
 * requests wrap each gdt ad in a DrawVideoAdImpl with its AdInfo before delivery. Feed, splash and
 * reward requests share load, which passes gdt's list on unchanged.
 */
package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.feed.AdInfo;
import com.lannevel.union.sdk.feed.DrawVideoAdImpl;
import com.lannevel.union.sdk.feed.RewardVideoListener;
import com.lannevel.union.sdk.strategy.AdLoadStrategy;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayList;
import java.util.List;

/** Loads the slot's ads from gdt (com.qq.e) with the slot's unit id and ad count. */
public final class GdtAdLoader {
    private static final String SDK = "gdt";

    /** Each ad goes to the host as a DrawVideoAdImpl of the slot's scene. */
    public static void loadAd(UnionAdSlot slot, AdLoadStrategy strategy, UnionDrawVideoAd.UnionDrawVideoAdListener listener, String errorSdk, boolean express) {
        final Answer answer = Answer.draw(SDK, slot, strategy, listener);
        // Draw requests pass 0 as the timeout, as feed and reward do through load.
        NativeUnifiedAD.loadData(slot.getUnitId(), slot.getAdCount(), 0, new NativeUnifiedAD.ADListener() {
            @Override
            public void onNoAD(int code, String message) {
                answer.failed(code, message);
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                List<UnionDrawVideoAd> drawAds = new ArrayList<>();
                for (NativeUnifiedADData ad : ads) {
                    // The index is the ad's position in the delivered list: the first ad gets 0
                    // and the next gets 1, since drawAds grows by one on each pass.
                    AdInfo adInfo = answer.adInfo(drawAds.size(), ad.getTitle());
                    // Stored as gdt gives it; tt's duration is multiplied by 1000 instead.
                    adInfo.videoDuration = ad.getVideoDuration();
                    // Only ads that carry app info get an app name.
                    if (ad.getAppMiitInfo() != null) {
                        adInfo.appName = ad.getAppMiitInfo().getAppName();
                    }
                    drawAds.add(new DrawVideoAdImpl(ad, adInfo, slot.getScene(), slot));
                }
                answer.loaded(drawAds);
            }
        });
    }

    /** The template (express) feed, for slot type 1. */
    public static void loadAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener, AdLoadStrategy strategy, String errorSdk) {
        loadAd(slot, listener, strategy, errorSdk, true);
    }

    public static void loadAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener, AdLoadStrategy strategy, String errorSdk, boolean express) {
        load(slot, 0, Answer.feed(SDK, slot, strategy, listener));
    }

    public static void loadAd(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, AdLoadStrategy strategy, String errorSdk, long timeoutMs, boolean bidding) {
        // Splash is the one request here that passes the caller's timeout on to gdt.
        load(slot, timeoutMs, Answer.splash(SDK, slot, strategy, listener));
    }

    public static void loadRewardAd(UnionAdSlot slot, RewardVideoListener listener) {
        load(slot, 0, Answer.reward(SDK, slot, listener));
    }

    private static void load(UnionAdSlot slot, long timeoutMs, final Answer answer) {
        NativeUnifiedAD.loadData(slot.getUnitId(), slot.getAdCount(), timeoutMs, new NativeUnifiedAD.ADListener() {
            @Override
            public void onNoAD(int code, String message) {
                answer.failed(code, message);
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                // Unlike the draw path, the list reaches the Answer without wrapping.
                answer.loaded(ads);
            }
        });
    }
}
