package com.lannevel.adx.sdk;

import com.lannevel.adx.sdk.entity.AdSetting;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's ad setting: for each slot, the networks' unit ids in waterfall order ("wf") and the
 * full-screen backup networks with their unit ids ("fs").
 */
public final class AdxManager {
    /**
     * Null until setAdSetting succeeds, and every lookup returns null until then. A failed parse
     * keeps the previous setting.
     */
    private AdSetting adSetting;

    public void setAdSetting(String json) throws JSONException {
        this.adSetting = new AdSetting(new JSONObject(json));
    }

    public String getAdUnitId(String slotId, String networkKey) {
        return getAdUnitId(slotId, networkKey, null);
    }

    /** adType "fs" takes the unit id from the slot's full-screen list. */
    public String getAdUnitId(String slotId, String networkKey, String adType) {
        List<AdSetting.Data.As.Wf.So> list = getWaterfall(slotId, adType);
        if (list != null) {
            for (AdSetting.Data.As.Wf.So so : list) {
                // The first entry for the network wins. A null networkKey never matches.
                if (so.getId().equals(networkKey)) {
                    return so.getSi();
                }
            }
        }
        return null;
    }

    /** The full-screen backup networks of the slot named by extAdInfo, in order, as "__sdk__" keys; a new list each call. */
    public List<String> getFullScreenBackupSdkList(String extAdInfo) {
        List<AdSetting.Data.As.Wf.So> list = getWaterfall(extAdInfo, "fs");
        if (list == null) {
            return null;
        }
        List<String> backupSdkList = new ArrayList<>();
        for (AdSetting.Data.As.Wf.So so : list) {
            // For example, network "gdt" becomes "__sdk__gdt".
            backupSdkList.add("__sdk__" + so.getId());
        }
        return backupSdkList;
    }

    /** The slot's server waterfall ("wf", or "fs" for adType "fs"), as a new list, or null. */
    public List<AdSetting.Data.As.Wf.So> getWaterfall(String slotId, String adType) {
        if (this.adSetting != null) {
            for (AdSetting.Data.As as : this.adSetting.data.as) {
                // The first slot with this id wins, and a null slotId matches none. Any adType but
                // "fs" reads "wf".
                if (as.id.equals(slotId)) {
                    AdSetting.Data.As.Wf wf = "fs".equals(adType) ? as.fs : as.wf;
                    // Copied, so callers can change the list without touching the stored setting.
                    return wf == null ? null : new ArrayList<>(wf.so);
                }
            }
        }
        return null;
    }
}
