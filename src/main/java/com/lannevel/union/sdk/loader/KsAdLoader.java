package com.lannevel.union.sdk.loader;

import com.kwad.sdk.api.KsLoadManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.feed.RewardVideoListener;
import com.lannevel.union.sdk.strategy.AdLoadStrategy;

import java.util.List;

/** Loads the slot's ads from ks (com.kwad.sdk) with the slot's unit id and ad count. */
public final class KsAdLoader {
    private static final String SDK = "ks";

    public static void loadAd(UnionAdSlot slot, AdLoadStrategy strategy, UnionDrawVideoAd.UnionDrawVideoAdListener listener, String errorSdk, boolean express) {
        load(slot, Answer.draw(SDK, slot, strategy, listener));
    }

    public static void loadAd(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, AdLoadStrategy strategy, String errorSdk, boolean bidding) {
        load(slot, Answer.splash(SDK, slot, strategy, listener));
    }

    public static void loadRewardAd(UnionAdSlot slot, RewardVideoListener listener) {
        load(slot, Answer.reward(SDK, slot, listener));
    }

    private static void load(UnionAdSlot slot, final Answer answer) {
        KsLoadManager.loadAd(slot.getUnitId(), slot.getAdCount(), new KsLoadManager.AdListener() {
            @Override
            public void onError(int code, String msg) {
                answer.failed(code, msg);
            }

            @Override
            public void onAdLoad(List<String> ads) {
                answer.loaded(ads.size());
            }
        });
    }
}
