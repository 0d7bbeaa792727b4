package com.lannevel.union.sdk;

import java.util.List;

/** A feed ad handed to the host. */
public interface UnionFeedAd {

    /** The network that filled the ad. */
    String getSource();

    /**
     * Through Answer.feed, the list repeats one shared ad object.
     */
    interface UnionFeedAdListener {
        void onLoad(List<UnionFeedAd> ads);

        void onError(int code, String msg);
    }
}
