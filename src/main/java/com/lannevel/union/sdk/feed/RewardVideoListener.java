package com.lannevel.union.sdk.feed;

import android.content.Context;

import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.strategy.AdLoadStrategy;

/** Carries a reward-video request between the host's callback, its waterfall and the platform loaders. */
public class RewardVideoListener {
    public UnionRewardVideoAd.UnionRewardVideoAdListener callback;
    public Context context;
    /** The network whose failure led to the current load. */
    public String errorSdk;
    /**
     * Answer.reward sends loaded ads and final errors to this strategy, so it must be set before
     * loading starts.
     */
    public AdLoadStrategy strategy;
}
