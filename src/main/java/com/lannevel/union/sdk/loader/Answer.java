package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.feed.AdInfo;
import com.lannevel.union.sdk.feed.RewardVideoListener;
import com.lannevel.union.sdk.report.AdReporter;
import com.lannevel.union.sdk.strategy.AdLoadStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a platform loader does with its network's answer: the ads go to the host; a failure is
 * reported and loads the strategy's next network while the strategy goes on, else goes to the host.
 */
abstract class Answer {
    final String sdk;
    final UnionAdSlot slot;
    final AdLoadStrategy strategy;

    Answer(String sdk, UnionAdSlot slot, AdLoadStrategy strategy) {
        this.sdk = sdk;
        this.slot = slot;
        this.strategy = strategy;
    }

    /** The network's ads; for draw video, already wrapped as UnionDrawVideoAds. */
    abstract void loaded(List<?> ads);

    abstract void error(int code, String msg);

    final void failed(int code, String msg) {
        // Reported first, while the slot still holds the failing network's unit id. The next
        // attempt rewrites it.
        AdReporter.reportError(this.slot.getUnitId(), this.sdk, code, msg);
        if (this.strategy != null && !this.strategy.isExhausted()) {
            // The host hears nothing on this path; only the last failure reaches error.
            this.strategy.loadNext(this.sdk);
        } else {
            error(code, msg);
        }
    }

    /** The data of the slot's index-th ad from this network, for DrawVideoAdImpl and its reports. */
    AdInfo adInfo(int index, String title) {
        AdInfo adInfo = new AdInfo();
        // For example, unit "123" and index 2 give "123#2".
        adInfo.id = this.slot.getUnitId() + "#" + index;
        adInfo.title = title;
        adInfo.unitId = this.slot.getUnitId();
        adInfo.source = this.sdk;
        // The values are copied now, so a later attempt rewriting the slot leaves this ad's data
        // unchanged.
        adInfo.cpm = this.slot.getCpm();
        adInfo.wfSort = this.slot.getWf_sort();
        adInfo.validTime = this.slot.getValid_time();
        return adInfo;
    }

    static Answer draw(String sdk, UnionAdSlot slot, AdLoadStrategy strategy, UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        return new Answer(sdk, slot, strategy) {
            @Override
            void loaded(List<?> ads) {
                List<UnionDrawVideoAd> drawAds = new ArrayList<>();
                for (Object ad : ads) {
                    // A loader that passes unwrapped network ads makes this cast throw
                    // ClassCastException.
                    drawAds.add((UnionDrawVideoAd) ad);
                }
                listener.onLoad(drawAds);
            }

            @Override
            void error(int code, String msg) {
                listener.onError(code, msg);
            }
        };
    }

    static Answer feed(String sdk, UnionAdSlot slot, AdLoadStrategy strategy, UnionFeedAd.UnionFeedAdListener listener) {
        return new Answer(sdk, slot, strategy) {
            @Override
            void loaded(List<?> ads) {
                // nCopies repeats one shared ad object in an unmodifiable list, one entry per
                // network ad.
                listener.onLoad(Collections.nCopies(ads.size(), (UnionFeedAd) () -> sdk));
            }

            @Override
            void error(int code, String msg) {
                listener.onError(code, msg);
            }
        };
    }

    static Answer splash(String sdk, UnionAdSlot slot, AdLoadStrategy strategy, UnionSplashAd.UnionSplashAdListener listener) {
        return new Answer(sdk, slot, strategy) {
            @Override
            void loaded(List<?> ads) {
                // The network's list is ignored; the host gets a single ad.
                listener.onLoad(() -> sdk);
            }

            @Override
            void error(int code, String msg) {
                listener.onError(code, msg);
            }
        };
    }

    /** The reward waterfall hands a loaded ad to the host and, once used up, the error. */
    static Answer reward(String sdk, UnionAdSlot slot, RewardVideoListener listener) {
        // listener.strategy must not be null, because both loaded and error call it without a
        // check.
        return new Answer(sdk, slot, listener.strategy) {
            @Override
            void loaded(List<?> ads) {
                // The strategy, not a host callback, decides what reaches the host.
                this.strategy.onAdLoaded((UnionRewardVideoAd) () -> sdk);
            }

            @Override
            void error(int code, String msg) {
                this.strategy.onAdError(code, msg);
            }
        };
    }
}
