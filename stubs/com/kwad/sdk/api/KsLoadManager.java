/*
 * Stand-in for the Kuaishou (ks) ad SDK's ad loader, which no registry serves: only what the union
 * SDK's KsAdLoader calls. It answers from the pos id it is given, on the calling thread: a pos id
 * that is empty or contains "fail" gets onError(40003); any other gets adNum ads, each named posId#n
 * (DrawAd stand-ins for a draw video load).
 */
package com.kwad.sdk.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class KsLoadManager {

    public interface AdListener {
        void onError(int code, String msg);

        void onAdLoad(List<String> ads);
    }

    public interface DrawAdListener {
        void onError(int code, String msg);

        void onDrawAdLoad(List<KsDrawAd> ads);
    }

    public static void loadDrawAd(String posId, int adNum, DrawAdListener listener) {
        loadAd(posId, adNum, new AdListener() {
            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }

            @Override
            public void onAdLoad(List<String> names) {
                List<KsDrawAd> ads = new ArrayList<>();
                for (String name : names) {
                    ads.add(new DrawAd(name));
                }
                listener.onDrawAdLoad(ads);
            }
        });
    }

    /**
     * Answers before returning, unlike the Kuaishou SDK, whose loads go over the network and
     * answer later.
     */
    public static void loadAd(String posId, int adNum, AdListener listener) {
        if (TextUtils.isEmpty(posId) || posId.contains("fail")) {
            listener.onError(40003, "ks: no ad for " + posId);
        } else {
            List<String> ads = new ArrayList<>();
            for (int i = 0; i < adNum; i++) {
                ads.add(posId + "#" + i);
            }
            listener.onAdLoad(ads);
        }
    }
}
