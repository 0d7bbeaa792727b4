/*
 * Fetches ads for one slot by building fetch nodes from the slot's mediation levels in server
 * config, running them through a serial or parallel mediation, and delivering a merged, sorted
 * list to the listener. fetchAd builds and starts the nodes and arms the timeout. The node
 * callbacks and the timeout then all go through fillAdapters, which merges insurance-cache ads
 * with every node's loaded adapters, selects, sorts, and truncates them. onResultReady runs after
 * delivery: it tells bidders whether they won, reranks with the caches and saves bid states. The
 * shared state is the inherited nodes list plus the adapter lists that fillAdapters fills and
 * onResultReady reads.
 */
package com.elravo.sdk.business.fetchad.ssp;

import com.elravo.api.AdError;
import com.elravo.api.ICustomAdnLevelDelegate;
import com.elravo.api.NoahNodeService;
import com.elravo.apm.model.CtType;
import com.elravo.sdk.business.ad.FetchResult;
import com.elravo.sdk.business.adn.AdnLoader;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.cache.InsuranceCache;
import com.elravo.sdk.business.cache.RerankCache;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.AbstractFetchAdExecutor;
import com.elravo.sdk.business.fetchad.AdnSelector;
import com.elravo.sdk.business.fetchad.FetchAdListener;
import com.elravo.sdk.business.fetchad.FetchAdTask;
import com.elravo.sdk.business.fetchad.FetchNode;
import com.elravo.sdk.business.fetchad.FetchNodeHost;
import com.elravo.sdk.business.negative.NegativeAdController;
import com.elravo.sdk.business.repeat.RepeatInfo;
import com.elravo.sdk.business.repeat.RepeatManager;
import com.elravo.sdk.dao.BidStateDao;
import com.elravo.sdk.db.BidStateRecord;
import com.elravo.sdk.service.AdResultService;
import com.elravo.sdk.stats.wa.AdStatsReporter;
import com.elravo.sdk.util.AdLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK 拉平台getad
 */
public class SspFetchAdExecutor extends AbstractFetchAdExecutor {

    /**
     * Level JSON key. A value of 2 on the first level selects parallel mediation, and a level
     * whose value is missing or not positive builds no configs.
     */
    public static final String levelNodeType = "level_node_type";
    public static final String levelId = "level_id";
    private static final String TAG2 = "SdkFetchAdExecutor";
    /**
     * Level JSON key. Only the value 1 makes applyCustomLevelCreate ask the request's level-create
     * delegate.
     */
    private static final String checkCacheSwitch = "check_cache_switch";
    private static final String timeout = "timeout";

    /**
     * These three lists are replaced only when AdnSelector returns a non-empty list for them, so
     * an empty result keeps the earlier contents. They are handed to the rerank report in
     * onResultReady.
     */
    private List<AdAdapter> secondaryAdapters = new ArrayList<>();
    private List<AdAdapter> cachedAdapters = new ArrayList<>();
    /**
     * Holds the insurance-cache bid ads from the latest fillAdapters. onResultReady adds them to
     * the winners and clears the list once results are processed.
     */
    private List<AdAdapter> cacheAdapters = new ArrayList<>();
    private List<AdAdapter> winnerAdapters = new ArrayList<>();

    public SspFetchAdExecutor(AdRequest adRequest, FetchAdListener listener) {
        super(adRequest, listener);
    }

    @Override
    public void fetchAd() {
        // This monitor span is closed in onNodeSuccess, and only when a node reports a non-empty
        // list.
        adRequest.getMonitor().start(CtType.fetchAd);

        // The mediation starts inside this call, so the timeout is armed only when nodes are
        // already running. On failure, result.error is AdError 1002 with a sub code set.
        FetchResult result = startFetchNodes();
        if (result.success) {
            startTimeout();
        } else {
            notifyFailure(result.error);
        }
    }

    @Override
    public void onNodeSuccess(AdRequest adRequest, FetchNode node, List<AdAdapter> list) {
        // A callback that arrives after the timeout is only recorded, because the timeout path has
        // already decided the outcome.
        adRequest.recordEvent(31);

        if (isTimedOut()) {
            adRequest.recordEvent(33);
            return;
        }
        if (adRequest.isDisplayed()) {
            adRequest.recordEvent(34);
            notifyFailure(AdError.AD_FORBIDDEN);
        } else if (list.size() > 0) {
            adRequest.getMonitor().end(CtType.fetchAd.type);
            fillAdapters();
        } else {
            adRequest.recordEvent(35);
            notifyFailure(AdError.NO_FILL);
        }
    }

    @Override
    public void onNodeError(AdRequest adRequest, FetchNode node, AdError adError) {
        adRequest.recordEvent(32);

        if (isTimedOut()) {
            adRequest.recordEvent(33);
        } else {
            // A null error is reported as UNKNOWN, so the listener always gets a non-null error.
            notifyFailure(adError != null ? adError : AdError.UNKNOWN);
        }
    }

    @Override
    protected void onTimeout() {
        // First tries to deliver whatever the nodes have already loaded. The superclass timeout
        // handling runs only when that delivered nothing.
        if (!selectReadyAds()) {
            super.onTimeout();
        }
    }

    /**
     * Returns true only when notifySuccess was called. selectReadyAds uses this result to decide
     * whether the timeout counts as a success.
     */
    private boolean fillAdapters() {
        List<AdAdapter> adapters = new ArrayList<>();
        // Cache ads go into the list first and are also kept in the field so onResultReady can add
        // them to the winners and revert them.
        cacheAdapters = InsuranceCache.getInstance().getBidCacheAds(adRequest);
        adapters.addAll(cacheAdapters);

        if (nodes != null) {
            for (FetchNode node : nodes) {
                // This setting is read on each node pass. When it equals 1, each node retries from
                // its cache before its loaded adapters are collected.
                int rerankRetryCache = adRequest.getEngine().getConfig()
                        .getInt(adRequest.getSlotKey(), "rerank_retry_cache", 0);
                if (rerankRetryCache == 1) {
                    node.retryFromCache();
                }
                adapters.addAll(node.getLoadedAdapters());
            }
        }
        // The selector decides which sort to use and fills the three lists. The sort below still
        // works on the full merged list.
        AdnSelector.SelectResult value = AdnSelector.select(adRequest, adapters);
        if (!value.cachedAdapters.isEmpty()) {
            cachedAdapters.clear();
            cachedAdapters.addAll(value.cachedAdapters);
        }
        if (!value.secondaryAdapters.isEmpty()) {
            secondaryAdapters.clear();
            secondaryAdapters.addAll(value.secondaryAdapters);
        }
        if (!value.winnerAdapters.isEmpty()) {
            winnerAdapters.clear();
            winnerAdapters.addAll(value.winnerAdapters);
        }
        if (value.useRepeatSort) {
            sortByRepeat(adapters); //排重排序
        } else {
            sortByPrice(adapters);  //价格排序
        }
        // Runs after sorting so each adapter is tagged with the price of the adapter that follows
        // it in the final order.
        reportSecondPrice(adapters);

        // Drops entries from the tail. For example, 5 sorted adapters with a request count of 3
        // keep the first three. A count of 0 empties the list and leads to NO_FILL.
        while (adapters.size() > adRequest.getRequestInfo().getRequestCount()) {
            adapters.remove(adapters.size() - 1);
        }

        // An empty list after selection and truncation is reported as NO_FILL, except on the
        // timeout path, which reports TIMEOUT itself when false tells it nothing was delivered.
        if (adapters.size() > 0) {
            notifySuccess(adapters);
            return true;
        } else {
            if (!isTimedOut()) {
                notifyFailure(AdError.NO_FILL);
            }
            return false;
        }
    }

    private FetchResult startFetchNodes() {
        // The error starts as code 1002 and is returned even on success, but callers read it only
        // when success is false.
        adRequest.recordEvent(30);

        boolean success = false;
        ServerConfig config = adRequest.getEngine().getConfig();
        JSONArray array = config.getMediations(adRequest.getSlotKey());
        FetchResult fetchResult = new FetchResult();
        AdError error = new AdError(1002);

        // 200 means the config passed. Any other value becomes the error sub code below.
        int checkCode = checkConfig(array, config);

        if (checkCode == 200) {
            // Only the first level decides the mediation. level_node_type 2 there gives
            // ParallelMediation, while 1 or a missing key (read as -1) gives SerialMediation.
            boolean isParallel = array != null && array.length() > 0 ? array.optJSONObject(0).optInt(levelNodeType, -1) == 2 : false;

            Mediation mediation;
            if (isParallel) {
                adRequest.recordEvent(37);
                mediation = new ParallelMediation(adRequest, this);
            } else {
                mediation = new SerialMediation(adRequest, this);
            }
            AdLogger.log("Noah-Core", adRequest.getTaskId(),
                    adRequest.getSlotKey(), TAG2, new String[]{"fetch ad with adn"});
            // The mediation is passed as each node's host.
            nodes = createNodes(mediation, array);
            if (nodes.size() > 0) {
                List<AdnConfig> totalConfigs = new ArrayList<AdnConfig>();
                // Writes one log line per config in each node, showing its domain, level index,
                // rerank priority, PD or RTB price, name, placement, app key and adn id.
                for (FetchNode node : nodes) {
                    String isParallelStr = isParallel ? "[并行域]" : "[串行域]";
                    String index = String.valueOf(nodes.indexOf(node));
                    String nodeType = node.getNodeType() == 1 ? "串行层" : "并行层";
                    for (AdnConfig adnConfig : node.getAdnConfigs()) {
                        String priority = "[优先级:" + adnConfig.getRerankPriority() + "]";
                        String adnName = "[" + adnConfig.getAdnName() + "]";
                        String placementId = "[" + adnConfig.getPlacementId() + "]";
                        String adnAppKey = "[" + adnConfig.getAdnAppKey() + "]";
                        String price = adnConfig.isPd() ? "[PD - " : "[RTB - ";
                        String value = isParallelStr + " [" + index + " " + nodeType + "] " +
                                priority + " " + price + adnConfig.getPrice() + "] " +
                                adnName + " " +
                                placementId + " " +
                                adnAppKey + " " +
                                "[" + adnConfig.getAdnId() + "]";
                        AdLogger.log("Noah-Ad", adnConfig.getSlotKey(), new String[]{"mediations: " + value});
                    }
                    totalConfigs.addAll(node.getAdnConfigs());
                }

                // The executor registers itself as an observer, and the service is stored on the
                // request info.
                NoahNodeService service = new NoahNodeService();
                service.registObserver(this);
                adRequest.getRequestInfo().mNodeService = service;

                // If any config across all nodes matches, the request gets a FetchAdTask that
                // holds every config and is marked cancelled. The mediation below still starts.
                for (AdnConfig adnConfig : totalConfigs) {
                    if (adnConfig.isInfoflowHuichuan()) {
                        adRequest.recordEvent(39);
                        FetchAdTask task = new FetchAdTask(totalConfigs);
                        adRequest.setFetchAdTask(task);

                        adRequest.setCancelled(true);
                        break;
                    }
                }

                mediation.setNodes(nodes).start();

                success = true;

            } else {
                AdLogger.log("Noah-Core", adRequest.getTaskId(),
                        adRequest.getSlotKey(), TAG2, new String[]{"fetch ad node size:" + nodes.size()});
                // No nodes were built, for example because the negative-ad controller blocked the
                // request or every level's configs were filtered out. This gives sub code 10018.
                error.setErrorSubCode(10018);
                adRequest.recordEvent(38);
            }
        } else {
            error.setErrorSubCode(checkCode);
            adRequest.recordEvent(36);
        }

        fetchResult.success = success;
        fetchResult.error = error;
        return fetchResult;
    }

    private List<FetchNode> createNodes(FetchNodeHost host, JSONArray array) {
        // A blocked request returns an empty list, which startFetchNodes turns into sub code
        // 10018.
        List<FetchNode> nodes = new ArrayList<>();
        if (NegativeAdController.INSTANCE.shouldBlock(adRequest)) {
            return nodes;
        }
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject node = array.optJSONObject(i);
                List<AdnConfig> configs = buildNodeConfigs(node, i);
                // A level becomes a node only if at least one config survived filtering. Node type
                // 1 gives a serial node, 2 gives a parallel node, and any other type is dropped.
                if (configs.size() > 0) {
                    int nodeType = node.optInt(ADN_NODE_TYPE_KEY);
                    int priority = node.optInt(PRIORITY_KEY);
                    // The level timeout defaults to 15000 when the key is absent.
                    long timeout = node.optLong("timeout", 15000);
                    int levelId = node.optInt("level_id");
                    FetchNode fetchNode = null;
                    if (1 == nodeType) {
                        fetchNode = new SerialNode(priority, timeout, adRequest, host, configs, levelId);
                    } else if (2 == nodeType) {
                        fetchNode = new ParallelNode(priority, timeout, adRequest, host, configs, levelId);
                    }
                    if (fetchNode != null) {
                        nodes.add(fetchNode);
                    }
                }
            }
            // This runs before sorting, so the search for the adn-14 config uses the order of the
            // JSON array.
            applyMarketHighPriority(nodes);
            Collections.sort(nodes, new Comparator<FetchNode>() {
                @Override
                public int compare(FetchNode left, FetchNode right) {
                    // Nodes are sorted so a lower priority value comes first.
                    return left.getPriority() < right.getPriority() ? -1 : 1;
                }
            });
        }
        return nodes;
    }

    /**
     * 生成每个域内的广告源实例
     *
     * @param getAdObject json
     * @return 构建联盟
     */
    private List<AdnConfig> buildNodeConfigs(JSONObject getAdObject, int levelIndex) {
        // A level builds nothing unless it has a positive adn node type, a positive
        // level_node_type, a positive priority and an adns array. Items that do pass are then
        // narrowed by availability, the splash switch, the custom level check and the shake
        // filter, in that order.
        List<AdnConfig> adnConfigs = new ArrayList<>();

        if (getAdObject == null) return adnConfigs;
        int adnNodeType = getAdObject.optInt(ADN_NODE_TYPE_KEY);
        if (adnNodeType <= 0) return adnConfigs;
        int levelNodeTypeValue = getAdObject.optInt(levelNodeType, -1);
        if (levelNodeTypeValue <= 0) return adnConfigs;
        int priority = getAdObject.optInt(PRIORITY_KEY);
        if (priority <= 0) return adnConfigs;

        JSONArray getAdArray = getAdObject.optJSONArray(ADNS_KEY);//分层关联广告源数据
        if (getAdArray == null) return adnConfigs;

        String levelIdValue = getAdObject.optString(levelId);//此层对应的levelId

        ServerConfig config = adRequest.getEngine().getConfig();
        int adType = config.getAdType(adRequest.getSlotKey());
        String expIds = config.getExpIds(adRequest.getSlotKey());
        String mediationServerIp = config.getMediationServerIp(adRequest.getSlotKey());
        String flowId = config.getFlowId(adRequest.getSlotKey());

        for (int adCount = 0; adCount < getAdArray.length(); adCount++) {
            final JSONObject getAdItem = getAdArray.optJSONObject(adCount);
            if (getAdItem == null) continue;
            AdnConfig adnconfig = new AdnConfig(getAdItem);
            adnconfig.setApiTypeDefault(adType);
            adnconfig.setExpIds(expIds);
            adnconfig.setMediationServerIp(mediationServerIp);
            adnconfig.setFlowId(flowId);
            adnconfig.setAdnNodeType(adnNodeType);//广告源类型
            adnconfig.setLevelId(levelIdValue);
            adnconfig.setLevelNodeType(levelNodeTypeValue);
            adnconfig.setPosition(levelIndex);
            adnconfig.setPriority(priority);
            adnconfig.setSlotKey(adRequest.getSlotKey());
            // hc_price_rate defaults to 100 and is read as an int, then widened to double for each
            // config.
            double priceRate = config.getInt(adRequest.getSlotKey(), "hc_price_rate", 100);
            adnconfig.setPriceRate(priceRate);
            // Configs that AdnSelector reports as unavailable for this request are never added.
            if (AdnSelector.isAvailable(adnconfig, adRequest)) {
                adnConfigs.add(adnconfig);
            }
        }
        //开屏开关控制
        filterBySplashSwitch(adnConfigs);

        boolean stopCreate = getAdObject.optInt(checkCacheSwitch, -1) == 1;
        applyCustomLevelCreate(adnConfigs, stopCreate);

        //根据开屏摇一摇开关过滤
        filterForbiddenSplashAdns(adnConfigs);

        // Runs after all filters, so only configs that survived can raise the engine flag.
        applyType20Flag(adnConfigs);
        return adnConfigs;
    }

    /**
     * 广告市场Adn总开关
     */
    private void filterBySplashSwitch(List<AdnConfig> config) {
        // 0 removes every config in the level, and 1 keeps only adn ids 12 and 13. Any other value
        // leaves the list unchanged. For example, ids [1, 12, 20] with switch 1 become [12].
        int admSplashSwitch = adRequest.getRequestInfo().admSplashSwitch;
        if (admSplashSwitch == 0) {
            config.clear();
        } else if (admSplashSwitch == 1) {

            ListIterator<AdnConfig> iterator = config.listIterator();
            while (iterator.hasNext()) {
                AdnConfig adnConfig = iterator.next();
                if (adnConfig.getAdnId() == 12 || adnConfig.getAdnId() == 13) {
                    continue;
                }
                iterator.remove();
            }
        }
    }

    /**
     * Moves each adn-13 config to sit just after the last adn-14 config of the first node that has
     * one.
     */
    private void applyMarketHighPriority(List<FetchNode> nodes) {
        if (nodes.isEmpty()) {
            return;
        }
        // Only active when this setting is 1. The default of -1 leaves node configs untouched.
        boolean marketHighPrority = adRequest.getEngine().getConfig().getInt(
                adRequest.getSlotKey(), "adm_market_high_prority", -1) == 1;
        if (!marketHighPrority) {
            return;
        }

        List<AdnConfig> hasMarketAdns = new ArrayList<>();
        for (FetchNode node : nodes) {
            for (AdnConfig adnConfig : node.getAdnConfigs()) {
                if (adnConfig.getAdnId() == 13) {
                    hasMarketAdns.add(adnConfig);
                }
            }
        }
        if (hasMarketAdns.isEmpty()) {
            return;
        }

        FetchNode targetNode = null;
        // Taken from the chosen adn-14 config. For example, a rerank priority of 3 gives each
        // moved config 3.5.
        double priority = -1;
        boolean hasInsert = false;
        for (FetchNode node : nodes) {
            List<AdnConfig> adnConfigs = node.getAdnConfigs();
            for (int index = adnConfigs.size() - 1; index >= 0; index--) {
                AdnConfig adnConfig = adnConfigs.get(index);
                if (adnConfig.getAdnId() == 14) {
                    priority = adnConfig.getRerankPriority();
                    targetNode = node;
                    hasInsert = true;
                    break;
                }
            }
            if (hasInsert) {
                break;
            }
        }

        // With no adn-14 config anywhere, nothing moves, even if adn-13 configs exist.
        if (!hasInsert) {
            return;
        }
        // The configs are removed from every node first, so the insertion index found below is
        // counted after the removal.
        for (AdnConfig hasMarketAdn : hasMarketAdns) {
            for (FetchNode node : nodes) {
                node.getAdnConfigs().remove(hasMarketAdn);
            }
            hasMarketAdn.setRerankPriority(priority + 0.5);
        }

        List<AdnConfig> adnConfigs = targetNode.getAdnConfigs();
        for (int i = adnConfigs.size() - 1; i >= 0; i--) {
            if (adnConfigs.get(i).getAdnId() == 14) {
                adnConfigs.addAll(i + 1, hasMarketAdns);
                break;
            }
        }
    }

    /**
     * Clears the level's configs only when checkCache is true, a delegate is set, and the delegate
     * returns false. The delegate receives the same market-high-priority flag read from config.
     */
    private void applyCustomLevelCreate(List<AdnConfig> config, boolean checkCache) {
        if (config.isEmpty()) {
            return;
        }
        boolean needCreate = true;
        if (checkCache) {
            ICustomAdnLevelDelegate levelCreateDelegate = adRequest.getRequestInfo().levelCreateDelegate;
            if (levelCreateDelegate != null) {
                boolean marketHighPriority = adRequest.getEngine().getConfig().getInt(
                        adRequest.getSlotKey(), "adm_market_high_prority", -1) == 1;
                needCreate = levelCreateDelegate.needCreate(marketHighPriority);
            }
        }
        if (!needCreate) {
            AdLogger.log("Noah-Debug", TAG2, new String[]{"custom level stop create by check cache"});
            config.clear();
        }
    }

    private void filterForbiddenSplashAdns(List<AdnConfig> config) {
        if (config.isEmpty()) {
            return;
        }

        // With shake disabled, only adn ids 13, 12, 14, 15, 1 and 9 are kept. Each removed id is
        // logged.
        if (!isSplashShakeEnabled()) {
            ListIterator<AdnConfig> iterator = config.listIterator();
            while (iterator.hasNext()) {
                AdnConfig adnConfig = iterator.next();
                if (adnConfig.getAdnId() == 13 || adnConfig.getAdnId() == 12 ||
                        adnConfig.getAdnId() == 14 || adnConfig.getAdnId() == 15 ||
                        adnConfig.getAdnId() == 1
                        || adnConfig.getAdnId() == 9
                ) {
                } else {
                    AdLogger.log("Noah-Debug", TAG2, new String[]{"forbid third splash adn: " + adnConfig.getAdnId()});
                    iterator.remove();
                }
            }
        }
    }

    private void applyType20Flag(List<AdnConfig> config) {
        boolean hasType20 = false;
        for (AdnConfig adnConfig : config) {
            if (adnConfig.getAdnId() == 20) {
                hasType20 = true;
                break;
            }
        }
        // Only sets the engine flag when an adn-20 config is present. Nothing here sets it back to
        // false.
        if (hasType20) {
            AdEngine.setHasAdn20(hasType20);
        }
    }

    public boolean isSplashShakeEnabled() {
        // The config defaults to 1, which means enabled. The request's forbidSplashShakeStyle
        // always overrides it to disabled.
        boolean isEnable = adRequest.getEngine().getConfig().getInt(adRequest.getSlotKey(),
                "sdk_splash_shake_control", 1) == 1;
        if (adRequest.getRequestInfo().forbidSplashShakeStyle) {
            isEnable = false;
        }
        return isEnable;
    }

    @Override
    public void abortNodeImmediately() {
        if (nodes != null && !nodes.isEmpty()) {
            for (FetchNode node : nodes) {
                // Aborts every node that was built.
                node.abort();
            }
        }
    }

    private boolean selectReadyAds() {
        if (nodes != null && !nodes.isEmpty()) {
            // select_ready_ad_open defaults to 1. Any other value lets the timeout fail without
            // trying to deliver.
            int expressSwitch = adRequest.getEngine().getConfig().getInt(
                    adRequest.getSlotKey(), "select_ready_ad_open", 1);
            if (expressSwitch == 1) {
                for (FetchNode node : nodes) {
                    // Every node is marked done before the normal selection runs on what has
                    // loaded so far.
                    node.setState(FetchNode.STATE_DONE);
                }
                if (fillAdapters()) {
                    // The select-ready stat is reported only when adapters were actually
                    // delivered.
                    AdStatsReporter.reportSelectReady(adRequest);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onResultReady(List<AdAdapter> adapters) {
        // The ad task is unbound first, even when there are no nodes and the method returns early.
        adRequest.getRequestInfo().unBindAdTask();

        if (nodes == null || nodes.isEmpty()) {
            return;
        }

        // winners collects every node's result adapters. adnWinners collects all loaders of
        // parallel nodes, but for other nodes only the loaders behind their result adapters.
        List<AdAdapter> winners = new ArrayList<>();
        List<AdnLoader> adnWinners = new ArrayList<>();
        for (FetchNode node : nodes) {
            List<AdAdapter> nodeAdapters = node.getResultAdapters();
            if (nodeAdapters != null && !nodeAdapters.isEmpty()) {
                winners.addAll(nodeAdapters);
            }
            if (node instanceof ParallelNode) {
                ParallelNode parallelNode = (ParallelNode) node;
                adnWinners.addAll(parallelNode.getAdnLoaders());
            } else if (nodeAdapters != null) {
                for (AdAdapter adapter : nodeAdapters) {
                    adnWinners.add(adapter.getAdInfo().getAdnLoader());
                }
            }
        }

        // Each cache adapter joins the winners once. Its loader is added to the bid notifications
        // only when the config's slot index is 2 and the loader is not null and not already
        // listed.
        for (AdAdapter adapter : cacheAdapters) {
            if (!winners.contains(adapter)) {
                winners.add(adapter);
            }
            if (adapter.getAdnConfig().getSlotIndex() == 2) {
                AdnLoader info = adapter.getAdInfo().getAdnLoader();
                if (info != null && !adnWinners.contains(info)) {
                    adnWinners.add(info);
                }
            }
        }
        // Bid notifications, reports, the rerank and the insurance handling all run only when
        // there is at least one winner.
        if (!winners.isEmpty()) {
            notifyBidResult(adnWinners, adapters);

            AdStatsReporter.reportRerankResult(adRequest, adapters, winners, secondaryAdapters, cachedAdapters, winnerAdapters);
            AdResultService.onAdsSelected(adapters, winners);

            // The insurance revert and the extra insurance both use the reranked list. Clearing
            // cacheAdapters afterwards stops a later call from processing the same cache ads
            // again.
            List<AdAdapter> adnAdapters = RerankCache.rerankWithCache(adRequest, adapters, winners);
            InsuranceCache.revertInsurance(cacheAdapters, adapters, adnAdapters);
            InsuranceCache.sendExtraInsurance(adRequest, adapters, winners, adnAdapters);
            cacheAdapters.clear();
        }

        int rerankReuseCache = adRequest.getEngine().getConfig()
                .getInt(adRequest.getSlotKey(), "rerank_reuse_cache", 0);
        // When rerank_reuse_cache is 1, each node reuses its cache after the results are handled.
        if (nodes != null && rerankReuseCache == 1) {
            for (FetchNode node : nodes) {
                node.reuseCache();
            }
        }

        boolean needBS = BidStateDao.getInstance().isEnabled(adRequest.getSlotKey());
        if (needBS) {
            Map<?, ?> bidStatesMap = adRequest.getBidStates();
            // An empty bid-state map saves nothing. Otherwise the map is stored as one JSON string
            // with the slot, session and start wall time.
            if (bidStatesMap.isEmpty()) {
                return;
            }
            JSONObject object = new JSONObject(bidStatesMap);
            String cbStates = object.toString();
            BidStateRecord bidState = new BidStateRecord(adRequest.getSlotKey(), adRequest.getSessionId(),
                    cbStates, adRequest.getStartWallTime());
            BidStateDao.getInstance().save(bidState);
        }
    }

    private void reportSecondPrice(List<AdAdapter> adapters) {
        if (adapters == null || adapters.isEmpty()) {
            return;
        }
        // Each adapter except the last gets the next adapter's price as param 1088, truncated to
        // an int. For example, prices 120.7, 80.9 and 50.0 give 80, then 50, and the last adapter
        // gets nothing.
        for (int index = 0; index < adapters.size(); index++) {
            int nextIndex = index + 1;
            if (nextIndex >= adapters.size()) {
                break;
            }
            AdAdapter current = adapters.get(index);
            AdAdapter next = adapters.get(nextIndex);
            if (current != null && next != null) {
                double secondPrice = next.getPrice();
                AdLogger.log(TAG2, new String[]{"currentAdnId:" + current.getAdnConfig().getAdnId() + " currentpid:" + current.getAdnConfig().getPlacementId()
                        + " currentPrice:" + current.getPrice() + " nextAdnId:" + next.getAdnConfig().getAdnId()
                        + "nextpid:" + next.getAdnConfig().getPlacementId() + " secondPrice:" + secondPrice});
                current.getAdInfo().setParam(1088, (int) secondPrice);
            }
        }
    }

    private void notifyBidResult(List<AdnLoader> winners, List<AdAdapter> sortedAdapters) {
        // A loader wins when at least one of its adapters appears in the final list, and only
        // those adapters are passed on. Null loaders are skipped.
        for (AdnLoader info : winners) {
            if (info == null) {
                continue;
            }
            List<AdAdapter> adapters = info.getAdAdapters();
            List<AdAdapter> finalAdapters = new ArrayList<>();
            if (adapters != null && !adapters.isEmpty()) {
                for (AdAdapter adapter : adapters) {
                    if (sortedAdapters.contains(adapter)) {
                        finalAdapters.add(adapter);
                    }
                }
            }
            AdLogger.log(TAG2, new String[]{info.getAdnInfo().getAdnName() + " " + info.getAdnInfo().getPlacementId() + " win = " + (!finalAdapters.isEmpty())});

            info.notifyBid(!finalAdapters.isEmpty(), finalAdapters);
        }
    }

    /**
     * Wraps each adapter, sorts the wrappers, then rewrites the caller's list in place in the new
     * order.
     */
    public static void sortByPrice(List<AdAdapter> list) {
        List<AdapterSortItem> result = new ArrayList<>();
        for (AdAdapter adapter : list) {
            result.add(new AdapterSortItem(adapter));
        }

        sortWrappers(result);
        list.clear();
        for (AdapterSortItem item : result) {
            list.add(item.getAdapter());
        }
    }

    public static void sortWrappers(List<AdapterSortItem> datas) {
        Collections.sort(datas, new Comparator<AdapterSortItem>() {
            @Override
            public int compare(AdapterSortItem leftItem, AdapterSortItem rightItem) {
                // A lower priority value comes first, and ties go to the higher price. For
                // example, (p1, 5.0), (p1, 9.0) and (p0, 1.0) sort to (p0, 1.0), (p1, 9.0), (p1,
                // 5.0).
                if (leftItem.getPriority() < rightItem.getPriority()) {
                    return -1;
                } else if (leftItem.getPriority() > rightItem.getPriority()) {
                    return 1;
                } else {
                    return Double.compare(rightItem.getPrice(), leftItem.getPrice());
                }
            }
        });
    }

    public static void sortByRepeat(List<AdAdapter> list) {
        // Bid ids are looked up once before sorting, so the comparator reads only this map and
        // does not call RepeatManager.
        final Map<AdAdapter, Long> datas = new HashMap<>();
        for (AdAdapter adapter : list) {
            RepeatInfo item = RepeatManager.getInstance().getRepeatInfo(adapter);
            if (item != null) {
                datas.put(adapter, item.getBidId());
            }
        }
        Collections.sort(list, new Comparator<AdAdapter>() {
            @Override
            public int compare(AdAdapter left, AdAdapter right) {
                long leftBId = -1;
                long rightBId = -1;
                if (left != null) {
                    Long temp = datas.get(left);
                    if (temp != null) {
                        leftBId = temp;
                    }
                }
                if (right != null) {
                    Long temp = datas.get(right);
                    if (temp != null) {
                        rightBId = temp;
                    }
                }
                // A smaller bid id sorts first. Adapters without repeat info count as -1, so they
                // come before any adapter that has a recorded bid id; equal ids keep their order.
                return Long.compare(leftBId, rightBId);
            }
        });
    }
}
