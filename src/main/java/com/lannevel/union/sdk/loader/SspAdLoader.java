package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.feed.RewardVideoListener;
import com.lannevel.union.sdk.strategy.AdLoadStrategy;

/** ssp: this app carries no ssp client, so each request fails and the waterfall goes on. */
public final class SspAdLoader {
    private static final String SDK = "ssp";
    /**
     * This code marks a failure with no network request behind it.
     */
    private static final int NO_SDK = -1;

    public static void loadAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener, AdLoadStrategy strategy, String errorSdk, boolean express) {
        // This fails at once, within the caller's call, before loadAd returns.
        Answer.feed(SDK, slot, strategy, listener).failed(NO_SDK, "ssp: no sdk");
    }

    public static void loadRewardAd(UnionAdSlot slot, RewardVideoListener listener) {
        Answer.reward(SDK, slot, listener).failed(NO_SDK, "ssp: no sdk");
    }
}
