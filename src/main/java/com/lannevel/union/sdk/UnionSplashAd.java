package com.lannevel.union.sdk;

/** A splash ad handed to the host. */
public interface UnionSplashAd {

    /** The network that filled the ad. */
    String getSource();

    /**
     * Through Answer.splash, onLoad gets one ad even when several were returned.
     */
    interface UnionSplashAdListener {
        void onLoad(UnionSplashAd ad);

        void onError(int code, String msg);
    }
}
