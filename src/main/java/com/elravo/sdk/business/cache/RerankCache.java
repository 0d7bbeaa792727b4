/*
 * At rerank time, reuses cached ads that are not among the immediate ads. It reloads each eligible
 * one through its own DemandAdLoader and returns those whose load-params map holds cacheTag "1"
 * after loadDemandAd returns. It then refetches placements by pid, following
 * rerank_progress_end_stg. Nothing happens unless the request enables rerank cache mediation, and
 * the refetch is skipped for requests marked onlyRequestCache.
 */
package com.elravo.sdk.business.cache;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.DemandAdLoader;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.DemandAdCallback;
import com.elravo.sdk.business.fetchad.DemandFetchAd;
import com.elravo.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * rerank 阶段对缓存广告的回收与补拉
 */
public class RerankCache {

    public static List<AdAdapter> rerankWithCache(
            final AdRequest adRequest, List<AdAdapter> immediateAds, List<AdAdapter> cacheAds) {
        List<AdAdapter> ads = new ArrayList<>();
        if (!adRequest.getRequestInfo().useRerankCacheMediation) {
            return ads;
        }

        // Defaults to 1, so preloading runs unless remote config turns it off.
        boolean needPreload = adRequest.getEngine().getConfig().getInt(adRequest.getSlotKey(), "rerank_recyle_open", 1) == 1;
        if (needPreload) {
            Map<AdAdapter, String> preloadMap = new HashMap<>();
            // Both helpers read the last element of immediateAds, so they rely on the top ad being
            // last; an empty list gives -1.
            double topPriority = maxPriority(immediateAds);
            double topPrice = maxPrice(immediateAds);
            for (final AdAdapter adAdapter : cacheAds) {
                if (!adAdapter.getAdnConfig().isCacheSwitchPreload()) {
                    continue;
                }
                if (adAdapter.getAdInfo().getPrice() < adAdapter.getAdInfo().getFloorPrice()) {
                    continue;
                }
                if (!immediateAds.contains(adAdapter)) {
                    boolean allowPreload = true;
                    final double recyclePrice = getRecyclePrice(adRequest, adAdapter.getAdnConfig());
                    // The gap check applies only with a positive threshold for this adn, a
                    // priority equal to the winner's and a positive winner price; otherwise the ad
                    // may preload. Example: winner price 10 and cached price 8 give a rate of 0.2,
                    // allowed when the threshold is at least 0.2.
                    if (recyclePrice > 0 && adAdapter.getAdInfo().getPriority() == topPriority && topPrice > 0) {
                        double price = adAdapter.getAdInfo().getPrice();
                        double rate = ((topPrice - price) / topPrice);
                        allowPreload = rate <= recyclePrice;
                        RunLog.i("Noah-Cache", adRequest.getSlotKey() + " winPriority = " + topPriority + " winPrice = " + topPrice + " price = " + price + " rate = " + rate + " remoteRate = " + recyclePrice + " allowRecyle = " + allowPreload);
                    }
                    if (!allowPreload) { //价差比例超过远端配置
                        continue;
                    }
                    DemandAdLoader noahAdLoader = adAdapter.getAdInfo().getDemandAdLoader();
                    if (noahAdLoader != null) {
                        // Load type 4 with the ad's load key; the insurance type is passed only
                        // for ads taken from the insurance cache, else -1.
                        Map<String, String> caches = DemandFetchAd.buildLoadParams(4, adAdapter.getAdInfo().getLoadKey(), (adAdapter.getAdInfo().isFromInsuranceCache() ? adAdapter.getAdInfo().getInsuranceType() : -1));
                        noahAdLoader.loadDemandAd(new DemandAdCallback() {
                            @Override
                            public void loadFinished(AdRequest adRequest, boolean runtime) {
                                //回收加载无需处理结束回调
                            }

                            @Override
                            public AdAdapter getAdAdapter() {
                                return adAdapter;
                            }
                        }, caches);
                        // String.valueOf turns a missing tag into "null", which fails the check
                        // below.
                        preloadMap.put(adAdapter, String.valueOf(caches.get("cacheTag")));
                    }
                }
            }
            // HashMap iteration, so the returned order need not follow cacheAds.
            for (AdAdapter adapter : preloadMap.keySet()) {
                if ("1".equals(preloadMap.get(adapter))) {
                    ads.add(adapter);
                }
            }
        }

        if (!adRequest.getRequestInfo().onlyRequestCache) {
            List<String> pids = null;
            DemandFetchAd fetchAd = new DemandFetchAd(adRequest, null, 1);
            int type = adRequest.getEngine().getConfig().getInt(adRequest.getSlotKey(), "rerank_progress_end_stg", 0);
            // Values other than 1 to 3 take the default branch and leave pids null.
            switch (type) {
                case 0:
                default:
                    // 不回收任何库存
                    break;
                case 1:
                    // 回收 cacheAds 的库存
                    pids = collectPids(cacheAds);
                    break;
                case 2:
                    // 回收 immediateAds 的库存
                    pids = collectPids(immediateAds);
                    break;
                case 3:
                    // 回收 cacheAds 的库存且排除 immediateAds 的库存
                    List<String> cachePids = collectPids(cacheAds);
                    List<String> immediatePids = collectPids(immediateAds);
                    pids = new ArrayList<>();
                    for (String cp : cachePids) {
                        // Keeps cacheAds order, drops repeats and drops any pid also held by an
                        // immediate ad.
                        if (!pids.contains(cp) && !immediatePids.contains(cp)) {
                            pids.add(cp);
                        }
                    }
                    break;
            }
            // Called even when pids is null, for type 0 or unknown types.
            fetchAd.fetchByPids(pids);
        }

        return ads;
    }

    private static double maxPriority(List<AdAdapter> adapters) {
        if (adapters != null && !adapters.isEmpty()) {
            return adapters.get(adapters.size() - 1).getAdInfo().getPriority();
        }
        return -1;
    }

    private static double maxPrice(List<AdAdapter> adapters) {
        if (adapters != null && !adapters.isEmpty()) {
            return adapters.get(adapters.size() - 1).getAdInfo().getPrice();
        }
        return -1;
    }

    /**
     * Returns the gap threshold for this adn from the rerank_recyle_stg JSON object keyed by adn
     * id; for example, {"3":0.2} gives 0.2 for adn 3. -1 switches the check off. With
     * rerank_pd_recyle at its default of 1, unified-bidding configs always get -1.
     */
    private static double getRecyclePrice(AdRequest adRequest, AdnConfig config) {
        boolean isCustom = adRequest.getEngine().getConfig().getInt(adRequest.getSlotKey(), "rerank_pd_recyle", 1) == 1;
        if (isCustom && config.isUnifiedBidding()) {
            return -1;
        }
        String rp = adRequest.getEngine().getConfig().getString(adRequest.getSlotKey(), "rerank_recyle_stg", "");

        if (StringUtil.isNotEmpty(rp)) {
            try {
                JSONObject rpObj = new JSONObject(rp);
                return rpObj.optDouble(String.valueOf(config.getAdnId()), -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Unique placement ids in first-seen order; null or empty input gives an empty list.
     */
    private static List<String> collectPids(List<AdAdapter> ads) {
        List<String> pids = new ArrayList<>();
        if (ads != null && !ads.isEmpty()) {
            for (AdAdapter ad : ads) {
                String pid = ad.getAdnConfig().getPlacementId();
                if (!pids.contains(pid)) {
                    pids.add(pid);
                }
            }
        }
        return pids;
    }

}
