/*
 * Decides which ADNs a request may load, using two comma-separated id lists from the SDK config
 * (init and send) and a runtime block list held by RealTimeConfigManager. requestAdnWithBlock
 * loads ADNs outside the init list at once, after runtime filtering. Those inside it wait until
 * the slot's real-time config fetch finishes, so one request can trigger two callbacks.
 * checkAdnBlocked answers the same question for one ADN. A failed fetch blocks that ADN and hands
 * the list callback null. Each batch that goes out reports cost events.
 */
package com.elravo.sdk.business.adn;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.config.RealTimeConfigManager;
import com.elravo.sdk.service.RemoteEngine;
import com.elravo.sdk.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeBlockManager {

    /**
     * For one requestAdnWithBlock call this can fire twice, once for ADNs outside the init list
     * and once for held-back ones. It receives null when the config fetch fails.
     */
    public interface AdnListCallback {
        void onAdnFiltered(List<AdnConfig> adnConfigs);
    }

    public interface BlockCallback {
        void onBlockChecked(boolean block);
    }

    public static RealTimeBlockManager getInstance() {
        // The holder class is initialised on first access, so the instance is created lazily and
        // only once under class loading.
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static final RealTimeBlockManager INSTANCE = new RealTimeBlockManager();
    }

    public boolean hasInitBlockList() {
        // True when the init list has at least one id that parsed.
        List<Integer> blackInitList = getBlockList(1);
        return blackInitList.size() > 0;
    }

    public boolean isSendBlocked(int adnId) {
        List<Integer> blackSendList = getBlockList(2);
        return blackSendList.contains(adnId);
    }

    public void requestAdnWithBlock(final AdRequest request, List<AdnConfig> unfiltered, final AdnListCallback callback) {
        // When the slot's fetch has already finished, every ADN is filtered by the runtime list in
        // one pass and the callback fires once.
        boolean finished = RealTimeConfigManager.getInstance().checkRequestFinished(request.getSlotKey());
        if (finished) {
            List<AdnConfig> adnConfigs = filterBlockedAdn(unfiltered);
            Log.d("RealTimeConfigManager", "request has finished, not block adn, " + request.getSlotKey() + ", level: " + describeAdnList(adnConfigs));
            long cost = RealTimeConfigManager.getInstance().getRequestCost(request.getSlotKey());
            reportFetchCost(request, describeAdnList(adnConfigs), true, true, cost, 0);
            callback.onAdnFiltered(adnConfigs);
            return;
        }

        //未命中adn过滤
        List<AdnConfig> greenAdn = new ArrayList<>();
        //命中adn过滤 需等待
        final List<AdnConfig> blockAdn = new ArrayList<>();
        List<Integer> blackInitList = getBlockList(1);
        for (AdnConfig adn : unfiltered) {
            // Ids in the init list must wait for the fetch, and all other ADNs go straight to
            // greenAdn.
            if (blackInitList.size() > 0 && blackInitList.contains(adn.getAdnId())) {
                blockAdn.add(adn);
            } else {
                greenAdn.add(adn);
            }
        }

        // When greenAdn is empty, no callback fires for this batch.
        if (greenAdn.size() > 0) {
            List<AdnConfig> adnConfigs = filterBlockedAdn(greenAdn);
            Log.d("RealTimeConfigManager", "not block, createADNConCurrentlyInner " + request.getSlotKey() + ", " + describeAdnList(adnConfigs));
            reportFetchCost(request, describeAdnList(adnConfigs), false, true,
                    RealTimeConfigManager.getInstance().getRequestCost(request.getSlotKey()), 0);
            callback.onAdnFiltered(adnConfigs);
        }

        if (blockAdn.size() > 0) {
            // Rechecked because the fetch may have finished while the green batch was handled. In
            // that case no waiting is needed.
            boolean finished0 = RealTimeConfigManager.getInstance().checkRequestFinished(request.getSlotKey());
            if (finished0) {
                List<AdnConfig> adnConfigs = filterBlockedAdn(blockAdn);
                Log.d("RealTimeConfigManager", "request has finished, not block ," + request.getSlotKey() + ",adn level: " + unfiltered.get(0).getPosition() + "_" + adnConfigs.size());
                callback.onAdnFiltered(adnConfigs);
            } else {
                final long start = System.currentTimeMillis();
                // On success the held-back ADNs are filtered by the list in the callback, not by
                // the runtime list. For example, held-back ids [3, 5] with blackList [5] leave
                // [3].
                RealTimeConfigManager.getInstance().checkTaskAdnConfig(request.getSlotKey(), new RealTimeConfigManager.ConfigCallback() {
                    @Override
                    public void onSuccess(ArrayList<Integer> blackList, boolean isAdType, long cost) {
                        List<AdnConfig> newAdnEntries = new ArrayList<>();
                        if (blackList == null || blackList.size() <= 0) {
                            newAdnEntries = blockAdn;
                        } else {
                            for (AdnConfig adn : blockAdn) {
                                if (!blackList.contains(adn.getAdnId())) {
                                    newAdnEntries.add(adn);
                                }
                            }
                        }
                        if (newAdnEntries.size() == 0) {
                            Log.d("RealTimeConfigManager", "newAdnEntries 0 return " + newAdnEntries.size());
                            // When every held-back ADN is blocked, the callback gets the empty list,
                            // so the caller knows none of them will load.
                            callback.onAdnFiltered(newAdnEntries);
                            return;
                        }
                        // The last argument here carries the wait in milliseconds measured from
                        // start.
                        reportFetchCost(request, describeAdnList(newAdnEntries), false, true, cost, System.currentTimeMillis() - start);
                        Log.d("RealTimeConfigManager", "after request, adn createADNConCurrentlyInner " + request.getSlotKey() + ", " + describeAdnList(newAdnEntries));
                        callback.onAdnFiltered(newAdnEntries);
                    }

                    @Override
                    public void onFail(int errorCode, String message, long cost) {
                        Log.d("RealTimeConfigManager", "checkTaskAdnConfig onFail");
                        reportFetchCost(request, "", false, false, cost, System.currentTimeMillis() - start);
                        // Null, unlike an empty list, tells the caller that the fetch itself
                        // failed.
                        callback.onAdnFiltered(null);
                    }
                });
            }
        }
    }


    public void checkAdnBlocked(final AdRequest request, final AdnConfig config, final BlockCallback callback) {
        boolean finished = RealTimeConfigManager.getInstance().checkRequestFinished(request.getSlotKey());
        if (finished) {
            // Uses the runtime list, both here and after the fetch. The fetch callback's blackList
            // is not read.
            final boolean blocked = isAdnBlocked(config.getAdnId());
            Log.d("RealTimeConfigManager", String.format("request finished, level:%s, adn:%s blocked:%s", config.getPosition(), config.getAdnId(), blocked));
            callback.onBlockChecked(blocked);
        } else {
            RealTimeConfigManager.getInstance().checkTaskAdnConfig(request.getSlotKey(), new RealTimeConfigManager.ConfigCallback() {
                @Override
                public void onSuccess(ArrayList<Integer> blackList, boolean isAdType, long cost) {
                    final boolean blocked = isAdnBlocked(config.getAdnId());
                    Log.d("RealTimeConfigManager", String.format("after request finished, level:%s, adn:%s blocked:%s", config.getPosition(), config.getAdnId(), blocked));
                    callback.onBlockChecked(blocked);
                }

                @Override
                public void onFail(int errorCode, String message, long cost) {
                    // A failed fetch is treated as blocked.
                    callback.onBlockChecked(true);
                }
            });
        }
    }

    /**
     * Type 1 reads the init list, and any other value reads the send list. Parsing stops at the
     * first bad token and keeps the ids before it, so "3,x,5" gives [3], and "3, 5" also gives [3]
     * because " 5" does not parse.
     */
    private List<Integer> getBlockList(int type) {
        List<Integer> list = new ArrayList<>();
        String blackList;
        if (type == 1) {
            blackList = RemoteEngine.getInstance().getSdkConfig().getRealTimeBlockInitBlackList();
        } else {
            blackList = RemoteEngine.getInstance().getSdkConfig().getRealTimeBlockSendBlackList();
        }
        if (!TextUtils.isEmpty(blackList)) {
            try {
                String[] split = blackList.split(",");
                for (String s : split) {
                    list.add(Integer.parseInt(s));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private List<AdnConfig> filterBlockedAdn(List<AdnConfig> unfilter) {
        ArrayList<Integer> blockAdnList = RealTimeConfigManager.getInstance().getBlockAdnList();
        List<AdnConfig> adnList = new ArrayList<>();
        // An empty runtime list returns the input list itself rather than a copy.
        if (blockAdnList.size() == 0) {
            adnList = unfilter;
        } else {
            for (AdnConfig config : unfilter) {
                if (!blockAdnList.contains(config.getAdnId())) {
                    adnList.add(config);
                }
            }
        }
        return adnList;
    }

    private boolean isAdnBlocked(int adnId) {
        ArrayList<Integer> blackAdnList = RealTimeConfigManager.getInstance().getBlockAdnList();
        if (blackAdnList.size() == 0) {
            return false;
        }
        return blackAdnList.contains(adnId);
    }

    private static void reportFetchCost(AdRequest request, String sur, boolean waitCache, boolean isTimeout,
                                        long cost, long adCount) {
        // Key mapping: a_title holds the waitCache flag, ad_type holds isTimeout, and ad_cnt holds
        // the adCount argument, all as "1"/"0" or numbers.
        Map<String, String> params = new HashMap<>();
        params.put("pub", request.getSlotKey());
        params.put("ad_id", request.getSessionId());
        params.put("af_sur", sur);
        params.put("a_title", waitCache ? "1" : "0");
        params.put("ad_type", isTimeout ? "1" : "0");
        params.put("cost", String.valueOf(cost));
        params.put("ad_cnt", String.valueOf(adCount));
        params.put("scene", DeviceUtil.isWifi() ? "1" : "0");
        params.put("ad_info", DeviceUtil.isNetworkConnected() ? "1" : "0");
        params.put("rom", Build.VERSION.RELEASE);
        params.put("sdk_vn", "7.2.6002");
        RemoteEngine.getInstance().getEventStats().report("fetchad", "rt_s_cost", params);

        long requestCostOnce = RealTimeConfigManager.getInstance().getRequestCostOnce();
        // The second event is sent only when the single-request cost is above -2.
        if (requestCostOnce > -2) {
            Map<String, String> params1 = new HashMap<>();
            params1.put("cost", String.valueOf(requestCostOnce));
            params1.put("pub", request.getSlotKey());
            params1.put("scene", DeviceUtil.isWifi() ? "1" : "0");
            params1.put("ad_info", DeviceUtil.isNetworkConnected() ? "1" : "0");
            params1.put("rom", Build.VERSION.RELEASE);
            params1.put("sdk_vn", "7.2.6002");
            RemoteEngine.getInstance().getEventStats().report("fetchad", "rt_r_cost", params1);
        }
    }

    private String describeAdnList(List<AdnConfig> adnEntries) {
        // Builds a label as the first entry's position, then "_", then the count. For example,
        // position 2 with three entries gives "2_3", and an empty list gives "".
        String lev = "";
        if (adnEntries.size() > 0) {
            lev = adnEntries.get(0).getPosition() + "_" + adnEntries.size();
        }
        return lev;
    }
}
