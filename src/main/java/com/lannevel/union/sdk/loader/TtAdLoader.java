package com.lannevel.union.sdk.loader;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.feed.RewardVideoListener;
import com.lannevel.union.sdk.strategy.AdLoadStrategy;

import java.util.List;

/** Loads the slot's ads from tt (com.bytedance.sdk.openadsdk) with the slot's unit id and ad count. */
public final class TtAdLoader {
    private static final String SDK = "tt";

    public static void loadAd(UnionAdSlot slot, AdLoadStrategy strategy, UnionDrawVideoAd.UnionDrawVideoAdListener listener, String errorSdk, boolean express) {
        load(slot, 0, Answer.draw(SDK, slot, strategy, listener));
    }

    public static void loadAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener, AdLoadStrategy strategy, String errorSdk, boolean express) {
        load(slot, 0, Answer.feed(SDK, slot, strategy, listener));
    }

    public static void loadAd(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, AdLoadStrategy strategy, String errorSdk, long timeoutMs, boolean bidding) {
        load(slot, timeoutMs, Answer.splash(SDK, slot, strategy, listener));
    }

    public static void loadRewardAd(UnionAdSlot slot, RewardVideoListener listener) {
        load(slot, 0, Answer.reward(SDK, slot, listener));
    }

    private static void load(UnionAdSlot slot, long timeoutMs, final Answer answer) {
        TTAdNative.loadAd(slot.getUnitId(), slot.getAdCount(), timeoutMs, new TTAdNative.AdListener() {
            @Override
            public void onError(int code, String message) {
                answer.failed(code, message);
            }

            @Override
            public void onAdLoad(List<String> ads) {
                answer.loaded(ads.size());
            }
        });
    }
}
