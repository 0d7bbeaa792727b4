/*
 * Chooses one fallback network for a feed ad after a load fails. loadNext sends a tt failure to
 * gdt and everything else to tt. loadSdk then sets the slot's unit id (plus the gdt app id) and
 * starts the matching loader with the feed listener. The strategy is marked exhausted on the first
 * loadNext, so at most one backup follows per instance. The remaining callbacks do nothing, and
 * onAdError always returns false.
 */
package com.lannevel.union.sdk.strategy;

import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.loader.GdtAdLoader;
import com.lannevel.union.sdk.loader.SspAdLoader;
import com.lannevel.union.sdk.loader.TtAdLoader;

import java.util.List;

public final class FeedWaterfallLoader implements AdLoadStrategy {
    private boolean exhausted;
    private UnionFeedAd.UnionFeedAdListener listener;
    private UnionAdSlot slot;

    public FeedWaterfallLoader(UnionAdSlot unionAdSlot, UnionFeedAd.UnionFeedAdListener unionFeedAdListener) {
        this.slot = unionAdSlot;
        this.listener = unionFeedAdListener;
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
        // Set before the load starts, so isExhausted is true after this call whether or not the
        // backup succeeds.
        this.exhausted = true;
        if ("tt".equalsIgnoreCase(errorSdk)) {
            nextAdSdk = "__sdk__gdt";
        } else {
            nextAdSdk = "__sdk__tt";
        }
        loadSdk(nextAdSdk, errorSdk);
    }

    @Override
    public final void loadSdk(String nextAdSdk, String errorSdk) {
        if (this.slot != null && this.listener != null) {
            Log.d("UAD_LOG", "信息流广告位 " + this.slot.getSlotId() + " 用 " + nextAdSdk + " 补余");
            // Each backup request asks for a single ad, overwriting any count the slot came with.
            this.slot.setAdCount(1);
            if ("__sdk__gdt".equals(nextAdSdk)) {
                this.slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "gdt"));
                // Slot type 1 uses the four-argument GdtAdLoader.loadAd, and other types add the
                // trailing false flag. Both pass null where the draw loader passes its own
                // strategy, so these loaders get no reference to this object.
                if (this.slot.getSlotType() == 1) {
                    GdtAdLoader.loadAd(this.slot, this.listener, null, "");
                } else {
                    GdtAdLoader.loadAd(this.slot, this.listener, null, "", false);
                }
            } else if ("__sdk__ssp".equals(nextAdSdk)) {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "ssp"));
                SspAdLoader.loadAd(this.slot, this.listener, null, errorSdk, false);
            } else {
                this.slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(this.slot.getSlotId(), "tt"));
                TtAdLoader.loadAd(this.slot, this.listener, null, errorSdk, false);
            }
        }
    }
}
