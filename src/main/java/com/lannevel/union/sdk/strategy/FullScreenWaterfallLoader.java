/*
 * Walks a configured list of backup networks for full-screen video ads, one entry per failure. The
 * list comes from the adx manager for extAdInfo, and loadNext and loadNextBackup consume it from
 * the front. Each chosen name goes to loadSdkAd, which posts a load to the main thread. That load
 * sets the slot's "fs" unit id (and an app id for gdt, ks and vv) and then calls the network's
 * loadRewardAd with the shared listener. onAdError and isExhausted both read the same list, so
 * errors are held back while entries remain.
 */
package com.lannevel.union.sdk.strategy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.loader.GdtAdLoader;
import com.lannevel.union.sdk.loader.KsAdLoader;
import com.lannevel.union.sdk.loader.SspAdLoader;
import com.lannevel.union.sdk.loader.TtAdLoader;
import com.lannevel.union.sdk.loader.VvAdLoader;
import com.lannevel.union.sdk.feed.RewardVideoListener;

import java.util.List;

public final class FullScreenWaterfallLoader implements AdLoadStrategy {
    /**
     * Shrunk by remove(0) on every load, so its size is the number of backups still available.
     */
    private List<String> backupSdkList;
    RewardVideoListener listener;
    private int loadCount = 0;
    private Handler mainHandler;
    UnionAdSlot slot;

    public FullScreenWaterfallLoader(UnionAdSlot adSlot, RewardVideoListener adListener, String extAdInfo) {
        this.slot = adSlot;
        this.listener = adListener;
        this.backupSdkList = AdTool.getAdTool().getAdxManager().getFullScreenBackupSdkList(extAdInfo);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Loads always start on the main looper, whatever thread the caller runs on. The slot is read
     * when the runnable runs, not when it is posted.
     */
    private void loadSdkAd(final String nextAdSdk) {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if ("__sdk__gdt".equals(nextAdSdk)) {
                    FullScreenWaterfallLoader.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    FullScreenWaterfallLoader.this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(FullScreenWaterfallLoader.this.slot.getSlotId(), "gdt", "fs"));
                    GdtAdLoader.loadRewardAd(FullScreenWaterfallLoader.this.slot, FullScreenWaterfallLoader.this.listener);
                } else if ("__sdk__ssp".equals(nextAdSdk)) {
                    FullScreenWaterfallLoader.this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(FullScreenWaterfallLoader.this.slot.getSlotId(), "ssp", "fs"));
                    SspAdLoader.loadRewardAd(FullScreenWaterfallLoader.this.slot, FullScreenWaterfallLoader.this.listener);
                } else if ("__sdk__ks".equals(nextAdSdk)) {
                    FullScreenWaterfallLoader.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    FullScreenWaterfallLoader.this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(FullScreenWaterfallLoader.this.slot.getSlotId(), "ks", "fs"));
                    KsAdLoader.loadRewardAd(FullScreenWaterfallLoader.this.slot, FullScreenWaterfallLoader.this.listener);
                } else if ("__sdk__vv".equals(nextAdSdk)) {
                    FullScreenWaterfallLoader.this.slot.setAppId(AdUnionTool.getAdTool().getAppId("vv"));
                    FullScreenWaterfallLoader.this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(FullScreenWaterfallLoader.this.slot.getSlotId(), "vv", "fs"));
                    VvAdLoader.loadRewardAd(FullScreenWaterfallLoader.this.slot, FullScreenWaterfallLoader.this.listener);
                } else {
                    // "__sdk__tt" and any other entry fall back to tt
                    FullScreenWaterfallLoader.this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(FullScreenWaterfallLoader.this.slot.getSlotId(), "tt", "fs"));
                    TtAdLoader.loadRewardAd(FullScreenWaterfallLoader.this.slot, FullScreenWaterfallLoader.this.listener);
                }
            }
        });
    }

    @Override
    public final void onAdLoaded(Object ad) {
        // The loaded object is cast to UnionRewardVideoAd, so any other type throws
        // ClassCastException here.
        if (!(this.listener == null || this.listener.callback == null)) {
            this.listener.callback.onLoad((UnionRewardVideoAd) ad);
        }
    }

    @Override
    public final void onAdsLoaded(List<String> backupSdk, UnionRewardVideoAd ad) {
    }

    @Override
    public final void loadNext(String errorSdk) {
        String nextAdSdk;
        // If any guard fails, including an empty list or a missing context, nothing loads and this
        // method raises no error.
        if (this.listener != null && this.slot != null && this.listener.context != null && this.backupSdkList != null && this.backupSdkList.size() != 0) {
            Log.d("UAD_LOG", "config补余列表长度： " + this.backupSdkList.size());
            String candidateSdk = this.backupSdkList.get(0);
            this.backupSdkList.remove(0);
            // skip a backup on the platform that just failed if another entry is left
            if (("__sdk__gdt".equalsIgnoreCase(candidateSdk) && "gdt".equals(errorSdk) && this.backupSdkList.size() > 0) || ("__sdk__tt".equalsIgnoreCase(candidateSdk) && "tt".equals(errorSdk) && this.backupSdkList.size() > 0)) {
                // Example: with the list [__sdk__gdt, __sdk__ks] and errorSdk "gdt", gdt is
                // popped, ks is loaded and the list is left empty. With only [__sdk__gdt] left,
                // gdt is retried. The entry is matched ignoring case, but errorSdk is matched
                // exactly.
                nextAdSdk = this.backupSdkList.get(0);
                this.backupSdkList.remove(0);
            } else {
                nextAdSdk = candidateSdk;
            }
            this.loadCount++;
            Log.d("UAD_LOG", "激励视频广告位 " + this.slot.getSlotId() + " 用 " + nextAdSdk + " 补余");
            this.slot.setAdCount(1);
            // Records the failing network on the shared listener before the next load is posted.
            this.listener.errorSdk = errorSdk;
            loadSdkAd(nextAdSdk);
        }
    }

    @Override
    public final boolean onAdError(int errorCode, String errorMsg) {
        // Returns false, leaving the failure to the next backup, only when slot and callback are
        // set and the list is non-empty. Otherwise it forwards the code and message to the
        // callback if there is one and returns true. Example: with an empty list it calls
        // onError(code, msg) and returns true. The listener itself must be non-null here.
        if (!(this.slot == null || this.listener.callback == null)) {
            if (this.backupSdkList != null && this.backupSdkList.size() != 0) {
                return false;
            }
        }
        if (this.listener.callback != null) {
            this.listener.callback.onError(errorCode, errorMsg);
        }
        return true;
    }

    @Override
    public final void loadNextBackup(String errorSdk) {
        // Unlike loadNext, this always takes the head of the list and never skips the platform
        // that just failed, and it does not update listener.errorSdk.
        if (!(this.slot == null || this.listener.context == null || this.backupSdkList == null || this.backupSdkList.size() == 0)) {
            String nextAdSdk = this.backupSdkList.get(0);
            this.backupSdkList.remove(0);
            this.loadCount++;
            Log.d("UAD_LOG", "激励视频广告位 " + this.slot.getSlotId() + " 用 " + nextAdSdk + " 补余");
            this.slot.setAdCount(1);
            loadSdkAd(nextAdSdk);
        }
    }

    @Override
    public final void loadSdk(String nextAdSdk, String errorSdk) {
    }

    @Override
    public final boolean isExhausted() {
        // True when the slot or the listener's context is missing or no entries remain; the
        // listener must be non-null for this check.
        if (this.slot == null || this.listener.context == null || this.backupSdkList == null || this.backupSdkList.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final void onAdClosed() {
    }
}
