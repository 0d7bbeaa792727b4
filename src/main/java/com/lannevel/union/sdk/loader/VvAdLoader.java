package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.feed.RewardVideoListener;
import com.lannevel.union.sdk.strategy.AdLoadStrategy;

/** vv: this app carries no vv network SDK, so each request fails and the waterfall goes on. */
public final class VvAdLoader {
    private static final String SDK = "vv";
    /**
     * This code marks a failure with no network request behind it.
     */
    private static final int NO_SDK = -1;

    public static void loadAd(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, AdLoadStrategy strategy, String errorSdk, long timeoutMs, boolean bidding) {
        // This fails at once, inside the caller's call, so a vv entry costs no waiting.
        Answer.splash(SDK, slot, strategy, listener).failed(NO_SDK, "vv: no sdk");
    }

    public static void loadRewardAd(UnionAdSlot slot, RewardVideoListener listener) {
        Answer.reward(SDK, slot, listener).failed(NO_SDK, "vv: no sdk");
    }
}
