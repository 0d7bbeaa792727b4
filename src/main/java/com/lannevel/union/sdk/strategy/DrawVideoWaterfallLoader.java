/*
 * Picks a fallback ad network after a draw-video load fails and starts that load. loadNext maps
 * the failed network to the next one in the fixed cycle tt→gdt→ks→tt and calls loadSdk. loadSdk
 * fills the shared slot with the unit id for that network (and, for gdt, the app id) and hands the
 * slot, this strategy and the listener to the matching loader. A call counter marks the strategy
 * exhausted from the second loadNext on. The other callbacks do nothing, and onAdError always
 * returns false.
 */
package com.lannevel.union.sdk.strategy;

import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.loader.GdtAdLoader;
import com.lannevel.union.sdk.loader.KsAdLoader;
import com.lannevel.union.sdk.loader.TtAdLoader;

import java.util.List;

public final class DrawVideoWaterfallLoader implements AdLoadStrategy {
    private boolean exhausted;
    private UnionDrawVideoAd.UnionDrawVideoAdListener listener;
    /**
     * Number of loadNext calls so far; it is only compared against 2 and is not reset anywhere in
     * this class.
     */
    private int requestCount;
    private UnionAdSlot slot;

    public DrawVideoWaterfallLoader(UnionAdSlot unionAdSlot, UnionDrawVideoAd.UnionDrawVideoAdListener unionDrawVideoAdListener) {
        this.slot = unionAdSlot;
        this.listener = unionDrawVideoAdListener;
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
    public final void loadNextBackup(String errorSdk) {
    }

    @Override
    public final boolean onAdError(int errorCode, String errorMsg) {
        return false;
    }

    @Override
    public final boolean isExhausted() {
        return this.exhausted;
    }

    @Override
    public final void loadNext(String errorSdk) {
        String nextAdSdk;
        // The counter reaches 2 on the second call, which sets exhausted. isExhausted then returns
        // true, so the caller stops after that second backup. Example: tt fails, then gdt, then ks
        // is the last backup tried.
        this.requestCount++;
        if (this.requestCount >= 2) {
            this.exhausted = true;
        }
        // errorSdk is matched ignoring case, and null or any other value falls through to tt.
        // Example: "GDT" selects "__sdk__ks", and "ks" selects "__sdk__tt".
        if ("tt".equalsIgnoreCase(errorSdk)) {
            nextAdSdk = "__sdk__gdt";
        } else if ("gdt".equalsIgnoreCase(errorSdk)) {
            nextAdSdk = "__sdk__ks";
        } else {
            nextAdSdk = "__sdk__tt";
        }
        loadSdk(nextAdSdk, errorSdk);
    }

    @Override
    public final void loadSdk(String nextAdSdk, String errorSdk) {
        // With a null slot or listener nothing loads and nothing is reported, although loadNext
        // has already counted the attempt.
        if (this.slot != null && this.listener != null) {
            Log.d("UAD_LOG", "draw广告位 " + this.slot.getSlotId() + " 用 " + nextAdSdk + " 补余");
            if ("__sdk__gdt".equals(nextAdSdk)) {
                // Only gdt gets an app id here; ks and tt keep whatever app id the slot already
                // carries.
                this.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "gdt"));
                GdtAdLoader.loadAd(this.slot, this, this.listener, errorSdk, false);
            } else if ("__sdk__ks".equals(nextAdSdk)) {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "ks"));
                KsAdLoader.loadAd(this.slot, this, this.listener, errorSdk, false);
            } else {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "tt"));
                TtAdLoader.loadAd(this.slot, this, this.listener, errorSdk, false);
            }
        }
    }
}
