package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.adn.BaseAdn;
import com.elravo.sdk.business.adn.IAdn;
import com.elravo.sdk.business.adn.RealTimeBlockManager;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.bidding.PriceCallBack;
import com.elravo.sdk.business.cache.AdCacheInterface;
import com.elravo.sdk.business.cache.CachePoolManager;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.config.RealTimeConfigManager;
import com.elravo.sdk.util.AdLogger;
import com.elravo.sdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One level of a slot's mediation. It creates one network per AdnConfig (the class registered for
 * the adn id in BuildConfig.ADN_CONFIG_ENTRIES as "adn:&lt;id&gt;:&lt;class&gt;"), lets each fetch
 * its price and then load, and tells its host when it is over: the subclass decides when. Networks
 * on the real-time init block list join only once the real-time config has come. Runs on thread 2.
 */
public abstract class FetchNode {

    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    /**
     * Over: the loaded ads stand as they are and the host is not told again.
     */
    public static final int STATE_DONE = 2;
    private static final String TAG = "FetchNode";

    protected final int priority;
    protected final long timeout;
    protected final AdRequest request;
    protected final FetchNodeHost host;
    protected final List<AdnConfig> adnConfigs;
    protected final int levelId;
    /**
     * Copy-on-write, because the timeout and abort loops walk this list while startAdns may add to
     * it. Each loop sees a snapshot.
     */
    protected final List<BaseAdn> adns = new CopyOnWriteArrayList<>();
    protected final List<AdAdapter> loadedAdapters = new CopyOnWriteArrayList<>();
    /**
     * Empty until finish replaces it, so reuseCache before the end treats every loaded ad as
     * unused.
     */
    private List<AdAdapter> resultAdapters = new ArrayList<>();
    protected volatile int state = STATE_IDLE;
    /**
     * True while networks held back by the real-time block list may still join.
     */
    protected boolean waitingHeldBack;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            AdLogger.debug("Noah-Core", TAG, "level " + levelId + " timeout");
            for (BaseAdn adn : adns) {
                // Only networks in status 5 are aborted here. The level then ends with whatever
                // has loaded.
                if (adn.getStatus() == 5) {
                    adn.onAbort(1);
                }
            }
            // Does nothing if the level has already ended, so a timeout racing a normal end still
            // tells the host only once.
            finish();
        }
    };

    protected FetchNode(int priority, long timeout, AdRequest request, FetchNodeHost host, List<AdnConfig> adnConfigs, int levelId) {
        this.priority = priority;
        this.timeout = timeout;
        this.request = request;
        this.host = host;
        this.adnConfigs = adnConfigs;
        this.levelId = levelId;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * 1 serial, 2 parallel.
     */
    public abstract int getNodeType();

    /**
     * The level's networks, a live list.
     */
    public List<AdnConfig> getAdnConfigs() {
        return adnConfigs;
    }

    public List<AdAdapter> getLoadedAdapters() {
        return new ArrayList<>(loadedAdapters);
    }

    /**
     * The ads the level ended with; none before it is over.
     */
    public List<AdAdapter> getResultAdapters() {
        return resultAdapters;
    }

    public void start() {
        state = STATE_RUNNING;
        // The timer starts before any network is asked, so it also bounds the wait for held-back
        // networks.
        ThreadUtil.postDelayed(2, timeoutTask, timeout);
        boolean configReady = RealTimeConfigManager.getInstance().checkRequestFinished(request.getSlotKey());
        final List<AdnConfig> started = new ArrayList<>();
        // An array, because the anonymous callback cannot assign a captured local. It tells the
        // callback whether it runs inside requestAdnWithBlock (the first list) or later (the
        // held-back networks).
        final boolean[] starting = {true};
        waitingHeldBack = true;
        // The block manager gets a copy of the live list.
        RealTimeBlockManager.getInstance().requestAdnWithBlock(request, new ArrayList<>(adnConfigs),
                new RealTimeBlockManager.AdnListCallback() {
                    @Override
                    public void onAdnFiltered(List<AdnConfig> configs) {
                        // A list that arrives after the level has finished or been aborted starts
                        // nothing.
                        if (state != STATE_RUNNING) {
                            return;
                        }
                        if (!starting[0]) {
                            // The held-back networks: they join now, or, when the config failed,
                            // never.
                            waitingHeldBack = false;
                        }
                        if (configs != null) {
                            started.addAll(configs);
                            startAdns(configs);
                        }
                        checkFinished();
                    }
                });
        // From here on, any call to onAdnFiltered is the second one.
        starting[0] = false;
        // Before the real-time config has come, the networks missing from the first list are held
        // back and come in a second call.
        if (configReady || started.size() >= adnConfigs.size()) {
            waitingHeldBack = false;
        } else {
            // No second call comes when the missing networks were blocked already: the level
            // waits only until the real-time config has come.
            RealTimeConfigManager.getInstance().checkTaskAdnConfig(request.getSlotKey(), new RealTimeConfigManager.ConfigCallback() {
                @Override
                public void onSuccess(ArrayList<Integer> blackList, boolean isAdType, long cost) {
                    stopWaiting();
                }

                @Override
                public void onFail(int code, String msg, long cost) {
                    stopWaiting();
                }
            });
        }
        // Ends at once when no network was created and none is held back, for instance when no
        // config has a registered class.
        checkFinished();
    }

    private void stopWaiting() {
        waitingHeldBack = false;
        // The config answer may come after the level has ended. The state check keeps finish from
        // running again.
        if (state == STATE_RUNNING) {
            checkFinished();
        }
    }

    private void startAdns(List<AdnConfig> configs) {
        List<BaseAdn> created = new ArrayList<>();
        for (AdnConfig config : configs) {
            BaseAdn adn = createAdn(config);
            if (adn != null) {
                created.add(adn);
            }
        }
        // The networks are added before they start, so the timeout and abort reach every network
        // that runs.
        adns.addAll(created);
        onAdnsReady(created);
    }

    /**
     * The network class registered for the config's adn id, or null when none is.
     */
    protected BaseAdn createAdn(AdnConfig config) {
        return newAdn(config, request);
    }

    /**
     * The network class registered for the config's adn id, or null when none is; its unused
     * inventory goes back to the slot's cache pool.
     */
    public static BaseAdn newAdn(AdnConfig config, AdRequest request) {
        String className = AdnConfig.getBuildConfigValue("adn", config.getAdnIdString());
        try {
            BaseAdn adn = (BaseAdn) Class.forName(className).getConstructor(AdnConfig.class, AdRequest.class)
                    .newInstance(config, request);
            adn.attachRecyleService(CachePoolManager.getCachePool(request));
            return adn;
        } catch (ReflectiveOperationException | RuntimeException e) {
            AdLogger.warn("Noah-Core", TAG, "no network for adn " + config.getAdnId() + ": " + e);
            return null;
        }
    }

    /**
     * New networks to run.
     */
    protected abstract void onAdnsReady(List<BaseAdn> newAdns);

    /**
     * A network is over, with its ads or none.
     */
    protected abstract void onAdnDone(BaseAdn adn, List<AdAdapter> adapters);

    /**
     * Ends the level if no network runs and none may still come.
     */
    protected abstract void checkFinished();

    /**
     * Fetches the network's price, then loads its ads.
     */
    protected final void fetch(final BaseAdn adn) {
        adn.fetchPrice(new PriceCallBack() {
            @Override
            public void onPriceFetched(BaseAdn priced) {
                // A price that comes after the level has ended starts no load.
                if (state != STATE_RUNNING) {
                    return;
                }
                adn.loadAd(new AdLoadCallBack() {
                    @Override
                    public void onAdaptersReceived(AdRequest adRequest, List<AdAdapter> adapters) {
                        done(adn, adapters);
                    }

                    @Override
                    public void onAdnFinished(AdRequest adRequest, IAdn finished, Object extra) {
                        done(adn, Collections.<AdAdapter>emptyList());
                    }
                });
            }
        });
    }

    private void done(final BaseAdn adn, final List<AdAdapter> adapters) {
        // Posted to thread 2, so the counters and the queue are only touched there, whatever
        // thread the network answers on.
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                // A network answering after finish or abort is dropped, and its ads stay out of
                // loadedAdapters.
                if (state == STATE_RUNNING) {
                    onAdnDone(adn, adapters);
                }
            }
        });
    }

    /**
     * Ends the level with what it loaded and tells the host, once.
     */
    protected final void finish() {
        if (state == STATE_DONE) {
            return;
        }
        // The state is set first, so a late callback or a second finish during the host call does
        // nothing. It also cancels the timeout.
        setState(STATE_DONE);
        // A copy, so selectResults can sort and trim it while loadedAdapters keeps every ad for
        // reuseCache.
        resultAdapters = selectResults(new ArrayList<>(loadedAdapters));
        host.onNodeFinished(this, resultAdapters);
    }

    /**
     * The loaded ads the level ends with; all of them unless the subclass picks.
     */
    protected List<AdAdapter> selectResults(List<AdAdapter> loaded) {
        return loaded;
    }

    public void setState(int state) {
        this.state = state;
        if (state == STATE_DONE) {
            // Removes the pending timeout, so it never fires after abort or finish.
            ThreadUtil.remove(timeoutTask);
        }
    }

    /**
     * Stops the level where it is: running networks are aborted and the host is not told.
     */
    public void abort() {
        if (state == STATE_DONE) {
            return;
        }
        // The host is not told. The caller must carry on without this level.
        setState(STATE_DONE);
        for (BaseAdn adn : adns) {
            adn.onAbort(2);
        }
    }

    /**
     * Takes the slot's ads kept in the engine's cache pool into the level's loaded ads.
     */
    public void retryFromCache() {
        AdCacheInterface cache = request.getEngine().getAdCache();
        AdAdapter cached;
        // Drains the pool: each cached ad is taken out once, until obtainAd returns null.
        while ((cached = cache.obtainAd(request.getSlotKey())) != null) {
            loadedAdapters.add(cached);
        }
    }

    /**
     * Keeps the level's loaded ads that it did not end with in the engine's cache pool.
     */
    public void reuseCache() {
        AdCacheInterface cache = request.getEngine().getAdCache();
        for (AdAdapter adapter : loadedAdapters) {
            // Skips ads already in the cache, so no ad is cached twice.
            if (!resultAdapters.contains(adapter) && !cache.containsAd(adapter)) {
                cache.cacheAd(adapter);
            }
        }
    }
}
