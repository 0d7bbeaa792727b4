/*
 * Keeps a process-wide pool of already-loaded ads, grouped by slot key, that later requests can
 * draw from, and chooses which placements to fetch ahead for it. Ads enter through cacheAd,
 * cacheAds or cacheAdsForSlot, which skip duplicates and invalid ads, sort each slot's list with
 * sortByPrice and trim it to a configured maximum. getAdsWithCount then removes and returns the
 * accepted ads in list order. Each pool read or write first purges ads InsuranceUtil no longer
 * accepts, and every access to the map is synchronized on the singleton. The static
 * sendExtraInsurance and revertInsurance route a request's leftover ads into the pool and,
 * depending on noah_extral_switch, build SendItem lists for DemandFetchAd.
 */
package com.elravo.sdk.business.cache;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.AdFilter;
import com.elravo.sdk.business.fetchad.DemandFetchAd;
import com.elravo.sdk.business.fetchad.ssp.SspFetchAdExecutor;
import com.elravo.sdk.service.RemoteEngine;
import com.elravo.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外部库存池
 */
public class InsuranceCache {

    public static final int TYPE_SSP = 2;
    public static final int TYPE_EXTRA = 3;
    public static final int TYPE_RERANK = 4;

    /**
     * Slot key to cached ads; guarded by this instance's monitor and trimmed to
     * noah_extrapool_admaxcount on every write.
     */
    private final Map<String, List<AdAdapter>> adsBySlot = new HashMap<>();

    /**
     * One placement to fetch ahead: count is how many loads to ask for, and rate is the
     * first-to-second price gap from buildItems (-1 when not computed). isDistribute marks the
     * item made for the runner-up ad.
     */
    public static class SendItem {
        public String pid;
        public int count;
        public boolean isExclusive;
        public double rate;
        public boolean isDistribute;

        public SendItem(String pid, int count, boolean isExclusive, double rate, boolean isDistribute) {
            this.pid = pid;
            this.count = count;
            this.isExclusive = isExclusive;
            this.rate = rate;
            this.isDistribute = isDistribute;
        }

        public int getSendType() {
            // buildItems marks the first-ranked ad exclusive (type 2) and the runner-up not (type
            // 4).
            return isExclusive ? 2 : 4;
        }
    }

    private InsuranceCache() {
    }

    public static InsuranceCache getInstance() {
        return InsuranceCache.SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM runs that
     * initialization once, so the single instance is created lazily.
     */
    static class SingletonHolder {
        static InsuranceCache INSTANCE = new InsuranceCache();
    }

    public List<AdAdapter> getAds(AdRequest request) {
        return getAdsWithCount(request, 1);
    }

    /**
     * Returns at most count ads and removes them from the slot's list; ads that AdFilter rejects
     * stay cached for other requests. A count of 0 or less can still yield the first ad when it
     * passes, because the size check comes after the add.
     */
    public synchronized List<AdAdapter> getAdsWithCount(AdRequest request, int count) {
        // Sweeps every slot, not only the requested one.
        removeExpiredAds();
        List<AdAdapter> cachedAds = adsBySlot.get(request.getSlotKey());

        if (cachedAds == null || cachedAds.isEmpty()) {
            return new ArrayList<>();
        }
        List<AdAdapter> ads = new ArrayList<>();
        Iterator<AdAdapter> iterator = cachedAds.iterator();
        while (iterator.hasNext()) {
            AdAdapter adAdapter = iterator.next();
            if (!AdFilter.isFiltered(request, adAdapter)) {
                iterator.remove();
                ads.add(adAdapter);
            }
            if (ads.size() >= count) {
                break;
            }
        }
        RunLog.i("Noah-Insurance", "getAds: slotKey = " + request.getSlotKey() + " require size = " + count);
        return ads;
    }

    public void cacheAd(AdAdapter adAdapter) {
        if (adAdapter != null) {
            List<AdAdapter> ads = new ArrayList<>();
            ads.add(adAdapter);
            cacheAds(ads);
        }
    }

    public void cacheAds(List<AdAdapter> ads) {
        if (ads != null && !ads.isEmpty()) {
            // The whole batch goes under the first ad's slot key, not each ad's own key.
            String slotKey = ads.get(0).getAdnConfig().getSlotKey();
            cacheAdsForSlot(slotKey, ads);
        }
    }

    /**
     * Ads already present (by contains, i.e. equals) or rejected by InsuranceUtil.isValid are only
     * logged.
     */
    public synchronized void cacheAdsForSlot(String slotKey, List<AdAdapter> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }
        removeExpiredAds();
        List<AdAdapter> cachedAds = adsBySlot.get(slotKey);
        if (cachedAds == null) {
            cachedAds = new ArrayList<>();
            adsBySlot.put(slotKey, cachedAds);
        }

        for (AdAdapter adAdapter : ads) {
            if (!cachedAds.contains(adAdapter) && InsuranceUtil.isValid(adAdapter)) {
                RunLog.i("Noah-Insurance", "cacheAd: slotKey = " + slotKey + " adnId = " + adAdapter.getAdnConfig().getAdnId() + " pid = " + adAdapter.getAdnConfig().getPlacementId() + " code = " + adAdapter.hashCode() + " price = " + adAdapter.getPrice());
                adAdapter.getAdInfo().setParam(1055, 1);
                cachedAds.add(adAdapter);
            } else {
                RunLog.i("Noah-Insurance", "cacheAd error: slotKey = " + slotKey + " adnId = " + adAdapter.getAdnConfig().getAdnId() + " pid = " + adAdapter.getAdnConfig().getPlacementId() + " price = " + adAdapter.getPrice() + " code = " + adAdapter.hashCode() + " contains = " + cachedAds.contains(adAdapter) + " isValid = " + InsuranceUtil.isValid(adAdapter));
            }
        }

        // Sorting before trimming means the ads dropped are those sortByPrice places last.
        // Example: with the default limit of 25 and 27 cached ads, the last two after sorting are
        // removed.
        SspFetchAdExecutor.sortByPrice(cachedAds);
        // Read from remote config per slot on each call, default 25.
        int maxSize = RemoteEngine.getInstance().getConfig().getInt(slotKey, "noah_extrapool_admaxcount", 25);
        while (cachedAds.size() > maxSize) {
            cachedAds.remove(cachedAds.size() - 1);
        }
        RunLog.i("Noah-Insurance", "cacheAd: slotKey = " + slotKey + " maxNum = " + maxSize + " cache size = " + cachedAds.size());
    }

    /**
     * Called only from synchronized methods; lists emptied here stay in the map as empty entries.
     */
    private synchronized void removeExpiredAds() {
        for (Map.Entry<String, List<AdAdapter>> entry : adsBySlot.entrySet()) {
            Iterator<AdAdapter> iterator = entry.getValue().iterator();
            while (iterator.hasNext()) {
                AdAdapter adAdapter = iterator.next();
                if (!InsuranceUtil.isValid(adAdapter)) {
                    iterator.remove();
                    RunLog.i("Noah-Insurance", "removeExpireAd: pid = " + adAdapter.getAdnConfig().getPlacementId());
                }
            }
        }
    }

    public synchronized void removeKaijiaAds() {
        for (Map.Entry<String, List<AdAdapter>> entry : adsBySlot.entrySet()) {
            Iterator<AdAdapter> iterator = entry.getValue().iterator();
            while (iterator.hasNext()) {
                AdAdapter adAdapter = iterator.next();
                if (adAdapter.getAdnConfig().getAdnId() == 6) {
                    iterator.remove();
                    RunLog.i("Noah-Insurance", "remove kaijia ad: pid = " + adAdapter.getAdnConfig().getPlacementId());
                }
            }
        }
    }

    /**
     * noah_extral_switch selects the mode. 0 returns at once; 2 and 3 pool the extraAds that are
     * in neither immediateAds nor excludedAds and not cache-disabled; 1 and 2 also pick placements
     * to fetch ahead. So mode 1 fetches without pooling, and mode 3 pools without picking items.
     */
    public static void sendExtraInsurance(AdRequest request, List<AdAdapter> immediateAds, List<AdAdapter> extraAds, List<AdAdapter> excludedAds) {
        int extralInsurance = request.getEngine().getConfig().getInt(request.getSlotKey(), "noah_extral_switch", 0);
        if (extralInsurance == 0) {
            //关
            return;
        }
        List<AdAdapter> cacheAds = new ArrayList<>();
        if (extralInsurance == 3 || extralInsurance == 2) {
            //将未命中的广告也存进内部库存
            for (AdAdapter adAdapter : extraAds) {
                // The last check keeps duplicates within extraAds from being pooled twice.
                if (!immediateAds.contains(adAdapter) && !excludedAds.contains(adAdapter) && !InsuranceUtil.isCacheDisabled(adAdapter) && !cacheAds.contains(adAdapter)) {
                    cacheAds.add(adAdapter);
                }
            }
        }
        List<SendItem> recyleItems = null;
        if (extralInsurance == 1 || extralInsurance == 2) {
            // Copies are passed because selectSendItems removes entries from the candidate list
            // while filtering. Note that immediateAds serves as its excluded list and extraAds as
            // the candidates.
            recyleItems = selectSendItems(request, new ArrayList<AdAdapter>(immediateAds), new ArrayList<AdAdapter>(extraAds));
        }
        RunLog.i("Noah-Insurance", "insuracne ad from recyle");
        getInstance().cacheAds(cacheAds);
        // Reached for every non-zero mode, so any mode other than 1 and 2 passes a null item list.
        DemandFetchAd fetchAd = new DemandFetchAd(request, null, 6);
        //预加载外部库存
        fetchAd.fetchBySendItems(recyleItems);
    }

    /**
     * Sends immediate ads that are in neither insuranceAds nor excludedAds, and not
     * cache-disabled, back to the pool under the first such ad's slot.
     */
    public static void revertInsurance(List<AdAdapter> immediateAds, List<AdAdapter> insuranceAds, List<AdAdapter> excludedAds) {
        List<AdAdapter> cacheAds = new ArrayList<>();
        for (AdAdapter adAdapter : immediateAds) {
            if (!insuranceAds.contains(adAdapter) && !excludedAds.contains(adAdapter) && !InsuranceUtil.isCacheDisabled(adAdapter)) {
                cacheAds.add(adAdapter);
            }
        }
        RunLog.i("Noah-Insurance", "insuracne ad from revert size = " + cacheAds.size());
        getInstance().cacheAds(cacheAds);
    }

    /**
     * Drops candidates whose priority is under 100, whose placement is not open in the slot's pid
     * array, whose price is below its floor, or that InsuranceUtil marks unsupported. It sorts the
     * rest, then runs one or more rounds of buildItems, removing the head after each round so the
     * next round starts from the following ad.
     */
    private static List<SendItem> selectSendItems(AdRequest request, List<AdAdapter> excludedAds, List<AdAdapter> cacheAds) {
        List<SendItem> result = new ArrayList<>();
        if (cacheAds.isEmpty()) {
            return result;
        }
        JSONArray pidOpenArray = request.getEngine().getConfig().getPidArray(request.getSlotKey());
        //过滤
        Iterator<AdAdapter> iterator = cacheAds.iterator();
        while (iterator.hasNext()) {
            AdAdapter adAdapter = iterator.next();
            if (adAdapter.getAdInfo().getPriority() < 100.0) {
                RunLog.i("Noah-Insurance", "insurance send remove by priority: " + adAdapter.getAdnConfig().getAdnId() + " " + adAdapter.getAdnConfig().getPlacementId());
                iterator.remove();
                continue;
            }
            if (!InsuranceUtil.isPidOpen(adAdapter.getAdnConfig().getPlacementId(), pidOpenArray)) {
                RunLog.i("Noah-Insurance", "insurance send remove by invalid pid: " + adAdapter.getAdnConfig().getAdnId() + " " + adAdapter.getAdnConfig().getPlacementId());
                iterator.remove();
                continue;
            }
            if (adAdapter.getAdInfo().getPrice() < adAdapter.getAdInfo().getFloorPrice()) {
                //低于底价
                RunLog.i("Noah-Insurance", "insurance send remove by floor price: " + adAdapter.getAdnConfig().getAdnId() + " " + adAdapter.getAdnConfig().getPlacementId());
                iterator.remove();
                continue;
            }
            if (InsuranceUtil.isUnsupportExtraSend(adAdapter)) {
                RunLog.i("Noah-Insurance", "insurance send remove by unsupport exl send");
                iterator.remove();
                continue;
            }
        }
        if (cacheAds.isEmpty()) {
            return result;
        }
        SspFetchAdExecutor.sortByPrice(cacheAds);
        // unExistAds only decides how many rounds run; the items themselves come from cacheAds.
        List<AdAdapter> unExistAds = InsuranceUtil.getUnexistAds(excludedAds, cacheAds);
        boolean open = InsuranceUtil.isSendAllOpen(request);
        int size;
        // None found: one round if empty-send is enabled, else none. Otherwise one round per found
        // ad when send-all is on, else a single round. Example: three found ads with send-all on
        // give three rounds, each over the list with the previous head removed.
        if (unExistAds.isEmpty()) {
            size = InsuranceUtil.isEmptySendOpen(request) ? 1 : 0;
        } else {
            size = open ? unExistAds.size() : 1;
        }
        for (int i = 0; i < size; i++) {
            // With send-all off the runner-up may get its own item; with it on, only each round's
            // head is considered.
            List<SendItem> items = buildItems(request, cacheAds, !open);
            result.addAll(items);
            if (!cacheAds.isEmpty()) {
                cacheAds.remove(0);
            }
        }
        return result;
    }

    /**
     * Yields at most two items: possibly one for the second ad, and one for the first ad carrying
     * the remaining send count.
     */
    private static List<SendItem> buildItems(AdRequest request, List<AdAdapter> cacheAds, boolean is2ndLegal) {
        List<SendItem> result = new ArrayList<>();
        if (cacheAds.isEmpty()) {
            return result;
        }
        AdAdapter firstAd = cacheAds.get(0);
        double secondPrice = -1;
        AdAdapter secondAd = null;
        double rate = -1;
        int sendCount = 1;
        if (cacheAds.size() > 1) {
            secondAd = cacheAds.get(1);
            secondPrice = secondAd.getPrice();
        }
        //额外库存发送策略：按第一名与第二名的价差比例查配置，决定发送次数
        String strategy = request.getEngine().getConfig().getString(request.getSlotKey(), "noah_extral_strategy", "");
        // The strategy applies only when a second ad exists with a positive price; otherwise
        // sendCount stays 1 and rate stays -1.
        if (secondPrice > 0 && StringUtil.isNotEmpty(strategy)) {
            try {
                RunLog.i("Noah-Insurance", "insurance send config is: " + strategy);
                // The first ad's premium over the second, relative to the second; for example,
                // prices 15 and 10 give 0.5.
                rate = (firstAd.getPrice() - secondPrice) / secondPrice;
                JSONArray rateArray = new JSONArray(strategy);
                List<JSONObject> rateObjList = new ArrayList();
                for (int i = 0; i < rateArray.length(); i++) {
                    JSONObject rateObj = rateArray.optJSONObject(i);
                    rateObjList.add(rateObj);
                }
                // A catch-all threshold of Long.MAX_VALUE with count 1 is appended, so any finite
                // rate matches some entry.
                rateObjList.add(new JSONObject("{\"rate\":" + Long.MAX_VALUE + ", \"count\": 1}"));
                Collections.sort(rateObjList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compare((JSONObject) o1, (JSONObject) o2);
                    }

                    public int compare(JSONObject o1, JSONObject o2) {
                        // Ascending by rate; the comparator never returns 0, so equal rates keep
                        // no defined order.
                        return o1.optDouble("rate") < o2.optDouble("rate") ? -1 : 1;
                    }
                });
                // The first threshold above the rate wins. Example: strategy
                // [{"rate":0.2,"count":1},{"rate":1,"count":3}] with rate 0.5 gives sendCount 3;
                // rate 2 falls through to the catch-all and gives 1.
                for (JSONObject rateObj : rateObjList) {
                    double thresholdRate = rateObj.optDouble("rate");
                    if (rate < thresholdRate) {
                        RunLog.i("Noah-Insurance", "insurance send rate = " + rate + " thresholdRate = " + thresholdRate + " sendCount = " + rateObj.optInt("count"));
                        sendCount = rateObj.optInt("count");
                        break;
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        boolean distribute2ndReq = request.getEngine().getConfig().getInt(request.getSlotKey(), "noah_extral_2nd", 0) == 1;
        // One send moves to the runner-up only when noah_extral_2nd is 1, at least two sends were
        // granted, the caller allows it and canSend accepts the ad. Example: sendCount 3 becomes
        // one item for the second ad plus one item with count 2 for the first.
        if (secondAd != null && sendCount > 1 && is2ndLegal && distribute2ndReq && InsuranceUtil.canSend(secondAd)) {
            sendCount--;
            SendItem sendItem = new SendItem(secondAd.getAdnConfig().getPlacementId(), 1, false, rate, true);
            result.add(sendItem);
            RunLog.i("Noah-Insurance", "insurance send distribute 2nd pid = " + secondAd.getAdnConfig().getPlacementId());
        }
        // If the first ad cannot be sent, the result holds only the runner-up item or nothing.
        if (InsuranceUtil.canSend(firstAd)) {
            SendItem sendItem = new SendItem(firstAd.getAdnConfig().getPlacementId(), sendCount, true, rate, false);
            result.add(sendItem);
        }
        return result;
    }

    /**
     * Unlike getAds, this honours noah_extral_switch and the request's own count. With the switch
     * at 0, an empty list comes back and the pool is left untouched, not even purged.
     */
    public List<AdAdapter> getBidCacheAds(AdRequest adRequest) {
        List<AdAdapter> ads = new ArrayList<>();
        // 外部库存是否开启
        int extralSwitch = adRequest.getEngine().getConfig().getInt(adRequest.getSlotKey(), "noah_extral_switch", 0);
        if (extralSwitch != 0) {
            int reqCount = adRequest.getRequestInfo().getRequestCount();
            ads = InsuranceCache.getInstance().getAdsWithCount(adRequest, reqCount);
            for (AdAdapter ad : ads) {
                RunLog.i("Noah-Insurance", "start bid get from insurance cache slotKey = " + adRequest.getSlotKey() + " adnId = " + ad.getAdnConfig().getAdnId() + " pid = " + ad.getAdnConfig().getPlacementId() + " fromInsuranceCache = " + ad.getAdInfo().isFromInsuranceCache() + " fromRerankCache = " + ad.getAdInfo().isFromRerankCache() + " priority = " + ad.getAdInfo().getPriority() + " code = " + ad.hashCode() + " price = " + ad.getPrice());
            }
        }
        return ads;
    }
}
