package com.lannevel.union.sdk.loader;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.feed.RewardVideoListener;
import com.lannevel.union.sdk.report.AdReporter;
import com.lannevel.union.sdk.strategy.AdLoadStrategy;

import java.util.Collections;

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

    abstract void loaded(int count);

    abstract void error(int code, String msg);

    final void failed(int code, String msg) {
        AdReporter.reportError(this.slot.getUnitId(), this.sdk, code, msg);
        if (this.strategy != null && !this.strategy.isExhausted()) {
            this.strategy.loadNext(this.sdk);
        } else {
            error(code, msg);
        }
    }

    static Answer draw(String sdk, UnionAdSlot slot, AdLoadStrategy strategy, UnionDrawVideoAd.UnionDrawVideoAdListener listener) {
        return new Answer(sdk, slot, strategy) {
            @Override
            void loaded(int count) {
                listener.onLoad(Collections.nCopies(count, (UnionDrawVideoAd) () -> sdk));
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
            void loaded(int count) {
                listener.onLoad(Collections.nCopies(count, (UnionFeedAd) () -> sdk));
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
            void loaded(int count) {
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
        return new Answer(sdk, slot, listener.strategy) {
            @Override
            void loaded(int count) {
                this.strategy.onAdLoaded((UnionRewardVideoAd) () -> sdk);
            }

            @Override
            void error(int code, String msg) {
                this.strategy.onAdError(code, msg);
            }
        };
    }
}
