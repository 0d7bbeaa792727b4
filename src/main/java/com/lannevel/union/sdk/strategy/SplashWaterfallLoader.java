/*
 * Runs a serial splash-ad waterfall over configured entries, each carrying a network id, unit id,
 * position, valid time and cpm. loadNext removes the head entry and copies its values onto the
 * shared slot. It then posts to the main thread a load on that network with the entry's unit id,
 * passing this strategy to the loader. loadSdk is a separate path keyed by "__sdk__" names; it
 * looks unit ids up from the adx manager and passes no strategy. isExhausted reports true once no
 * entries remain or the slot or listener is missing.
 */
package com.lannevel.union.sdk.strategy;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.loader.GdtAdLoader;
import com.lannevel.union.sdk.loader.KsAdLoader;
import com.lannevel.union.sdk.loader.TtAdLoader;
import com.lannevel.union.sdk.loader.VvAdLoader;

import java.util.List;

public final class SplashWaterfallLoader implements AdLoadStrategy {
    /**
     * Set true in the constructor and forwarded unchanged to every loader call in this class.
     */
    boolean bidding;
    UnionSplashAd.UnionSplashAdListener listener;
    private Handler mainHandler;
    /**
     * Consumed from the front, one entry per loadNext, so its size is the number of attempts left.
     */
    private List<AdSetting.Data.As.Wf.So> sdkList;
    UnionAdSlot slot;
    /**
     * Splash timeout given to the gdt, tt and vv loaders; the ks loader calls take no timeout.
     */
    long timeoutMs;

    public SplashWaterfallLoader(UnionAdSlot adSlot, List<AdSetting.Data.As.Wf.So> list, UnionSplashAd.UnionSplashAdListener adListener, long splashTimeout) {
        this.slot = adSlot;
        this.listener = adListener;
        this.sdkList = list;
        this.bidding = true;
        this.timeoutMs = splashTimeout;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onAdLoaded(Object ad) {
    }

    @Override
    public final void onAdsLoaded(List<String> backupSdk, UnionRewardVideoAd ad) {
    }

    @Override
    public final void onAdClosed() {
    }

    @Override
    public final boolean onAdError(int errorCode, String errorMsg) {
        return false;
    }

    @Override
    public final void loadNextBackup(String errorSdk) {
    }

    @Override
    public final boolean isExhausted() {
        if (this.slot == null || this.listener == null || this.sdkList == null || this.sdkList.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final void loadSdk(String nextAdSdk, String errorSdk) {
        // Unknown names fall back to tt, only gdt gets an app id, and each call asks for one ad.
        if (this.slot != null && this.listener != null) {
            BLogger.d("UAD_LOG", "开屏广告位 " + this.slot.getSlotId() + " 用 " + nextAdSdk + " 补余");
            this.slot.setAdCount(1);
            if ("__sdk__gdt".equals(nextAdSdk)) {
                this.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "gdt"));
                GdtAdLoader.loadAd(this.slot, this.listener, null, errorSdk, this.timeoutMs, this.bidding);
            } else if ("__sdk__ks".equals(nextAdSdk)) {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "ks"));
                KsAdLoader.loadAd(this.slot, this.listener, null, errorSdk, this.bidding);
            } else if ("__sdk__vv".equals(nextAdSdk)) {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "vv"));
                VvAdLoader.loadAd(this.slot, this.listener, null, errorSdk, this.timeoutMs, this.bidding);
            } else {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "tt"));
                TtAdLoader.loadAd(this.slot, this.listener, null, errorSdk, this.timeoutMs, this.bidding);
            }
        }
    }

    @Override
    public final void loadNext(final String errorSdk) {
        // With a missing slot or listener, or a null or empty list, the call does nothing, so this
        // method sends the host no error.
        if (this.slot != null && this.listener != null && this.sdkList != null && this.sdkList.size() != 0) {
            BLogger.d("UAD_LOG", "开屏瀑布流串行请求列表长度： " + this.sdkList.size());
            // All values come from the head entry before it is removed. Example: an entry with pos
            // 3 sets wf_sort to "3", and wf_switch is set to "1".
            final String nextAdSdk = this.sdkList.get(0).getId();
            final String unitId = this.sdkList.get(0).getSi();
            BLogger.d("UAD_LOG", "瀑布流开屏广告位 " + this.slot.getSlotId() + " 用 " + nextAdSdk + " 补余 unitId=" + unitId);
            this.slot.setAdCount(1);
            this.slot.setWf_sort(this.sdkList.get(0).getPos() + "");
            this.slot.setWf_switch("1");
            this.slot.setValid_time(this.sdkList.get(0).getVt());
            this.slot.setCpm(this.sdkList.get(0).getCpm());
            // Removed before posting, so a loadNext made from the runnable already sees the
            // following entry.
            this.sdkList.remove(0);
            if (this.mainHandler == null) {
                this.mainHandler = new Handler(Looper.getMainLooper());
            }
            this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // The unit id comes straight from the entry rather than from getAdUnitId as in
                    // loadSdk.
                    SplashWaterfallLoader.this.slot.setUnitId(unitId);
                    // Ids are compared exactly. An id that matches none of gdt, tt, vv or ks fails
                    // like a network without an SDK: the next entry loads, or the host gets the error.
                    if ("gdt".equals(nextAdSdk)) {
                        SplashWaterfallLoader.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                        GdtAdLoader.loadAd(SplashWaterfallLoader.this.slot, SplashWaterfallLoader.this.listener, SplashWaterfallLoader.this, errorSdk, SplashWaterfallLoader.this.timeoutMs, SplashWaterfallLoader.this.bidding);
                    } else if ("tt".equals(nextAdSdk)) {
                        SplashWaterfallLoader.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                        TtAdLoader.loadAd(SplashWaterfallLoader.this.slot, SplashWaterfallLoader.this.listener, SplashWaterfallLoader.this, errorSdk, SplashWaterfallLoader.this.timeoutMs, SplashWaterfallLoader.this.bidding);
                    } else if ("vv".equals(nextAdSdk)) {
                        SplashWaterfallLoader.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("vv"));
                        VvAdLoader.loadAd(SplashWaterfallLoader.this.slot, SplashWaterfallLoader.this.listener, SplashWaterfallLoader.this, errorSdk, SplashWaterfallLoader.this.timeoutMs, SplashWaterfallLoader.this.bidding);
                    } else if ("ks".equals(nextAdSdk)) {
                        SplashWaterfallLoader.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                        KsAdLoader.loadAd(SplashWaterfallLoader.this.slot, SplashWaterfallLoader.this.listener, SplashWaterfallLoader.this, errorSdk, SplashWaterfallLoader.this.bidding);
                    } else if (!SplashWaterfallLoader.this.isExhausted()) {
                        // The unrecognized id is passed on as errorSdk. Because loadNext posts a
                        // new runnable, skipping a run of bad ids does not deepen the call stack.
                        SplashWaterfallLoader.this.loadNext(nextAdSdk);
                    } else {
                        // Example: a list holding only "xx" pops it, finds nothing left and
                        // reports -1 with "xx: no sdk".
                        SplashWaterfallLoader.this.listener.onError(-1, nextAdSdk + ": no sdk");
                    }
                }
            });
        }
    }
}
