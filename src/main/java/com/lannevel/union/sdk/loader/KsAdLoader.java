/*
 * Requests ads from ks's KsLoadManager using the slot's unit id and ad count, with no timeout. The
 * outcome is reported through an Answer made for the caller's ad type. Draw requests use
 * loadDrawAd and wrap each KsDrawAd in a DrawVideoAdImpl. Splash and reward share load, which
 * calls loadAd and passes the list on unchanged.
 */
package com.lannevel.union.sdk.loader;

import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.feed.DrawVideoAdImpl;
import com.lannevel.union.sdk.feed.RewardVideoListener;
import com.lannevel.union.sdk.strategy.AdLoadStrategy;

import java.util.ArrayList;
import java.util.List;

/** Loads the slot's ads from ks (com.kwad.sdk) with the slot's unit id and ad count. */
public final class KsAdLoader {
    private static final String SDK = "ks";

    /** Each ad goes to the host as a DrawVideoAdImpl of the slot's scene. */
    public static void loadAd(UnionAdSlot slot, AdLoadStrategy strategy, UnionDrawVideoAd.UnionDrawVideoAdListener listener, String errorSdk, boolean express) {
        // Built before the request so that either callback reports through the same Answer.
        final Answer answer = Answer.draw(SDK, slot, strategy, listener);
        KsLoadManager.loadDrawAd(slot.getUnitId(), slot.getAdCount(), new KsLoadManager.DrawAdListener() {
            @Override
            public void onError(int code, String msg) {
                answer.failed(code, msg);
            }

            @Override
            public void onDrawAdLoad(List<KsDrawAd> ads) {
                List<UnionDrawVideoAd> drawAds = new ArrayList<>();
                for (KsDrawAd ad : ads) {
                    // No title is passed and no AdInfo field is filled in; the index is the ad's
                    // position in the list, 0 for the first.
                    drawAds.add(new DrawVideoAdImpl(ad, answer.adInfo(drawAds.size(), null), slot.getScene(), slot));
                }
                // An empty ks list gives an empty delivered list.
                answer.loaded(drawAds);
            }
        });
    }

    public static void loadAd(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, AdLoadStrategy strategy, String errorSdk, boolean bidding) {
        load(slot, Answer.splash(SDK, slot, strategy, listener));
    }

    public static void loadRewardAd(UnionAdSlot slot, RewardVideoListener listener) {
        load(slot, Answer.reward(SDK, slot, listener));
    }

    /**
     * Shared by splash and reward: the request is identical, and only the Answer differs.
     */
    private static void load(UnionAdSlot slot, final Answer answer) {
        KsLoadManager.loadAd(slot.getUnitId(), slot.getAdCount(), new KsLoadManager.AdListener() {
            @Override
            public void onError(int code, String msg) {
                answer.failed(code, msg);
            }

            @Override
            public void onAdLoad(List<String> ads) {
                answer.loaded(ads);
            }
        });
    }
}
