package com.lannevel.union.sdk.strategy;

import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.List;

/**
 * A waterfall a platform loader is given: when its network fails, the loader asks it whether to go
 * on and has it load the next network.
 */
public interface AdLoadStrategy {
    void onAdLoaded(Object ad);

    void onAdsLoaded(List<String> backupSdk, UnionRewardVideoAd ad);

    void onAdClosed();

    void loadNextBackup(String errorSdk);

    /**
     * The return value is the strategy's answer to whether loading goes on.
     */
    boolean onAdError(int errorCode, String errorMsg);

    boolean isExhausted();

    void loadNext(String errorSdk);

    /**
     * errorSdk names the network that just failed, empty at the start, as AdManager passes "".
     */
    void loadSdk(String nextAdSdk, String errorSdk);
}
