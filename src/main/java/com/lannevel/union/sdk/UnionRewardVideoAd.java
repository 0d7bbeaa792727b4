package com.lannevel.union.sdk;

/** A full-screen or reward video ad handed to the host. */
public interface UnionRewardVideoAd {

    /** The network that filled the ad. */
    String getSource();

    /**
     * Through Answer.reward, both results pass through the strategy first.
     */
    interface UnionRewardVideoAdListener {
        void onLoad(UnionRewardVideoAd ad);

        void onError(int code, String msg);
    }
}
