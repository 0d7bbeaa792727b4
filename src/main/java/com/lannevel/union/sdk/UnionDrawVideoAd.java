package com.lannevel.union.sdk;

import java.util.List;

/** A vertical full-screen ("draw") video ad handed to the host. */
public interface UnionDrawVideoAd {

    /** The network that filled the ad: "tt", "gdt" or "ks". */
    String getSource();

    interface UnionDrawVideoAdListener {
        void onLoad(List<UnionDrawVideoAd> ads);

        void onError(int code, String msg);
    }
}
