/*
 * Keeps cached ad adapters by slot key, with each slot's list sorted so its first entry is the one
 * handed out next. cacheAd drops expired entries and skips an adapter it already holds. It then
 * inserts and re-sorts, and once the list exceeds the slot's cach_num setting it evicts the entry
 * with the earliest expiry time. obtainAd purges expired entries and removes the head, while
 * allowPreload decides whether a new load is worth starting and may itself evict near-expiry ads.
 * Every public method except isPoolFull locks the pool instance, which guards the plain ArrayLists
 * held inside the concurrent map; removals are reported to AdStatsReporter with a reason code.
 */
package com.elravo.sdk.service;

import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.business.cache.AdCacheInterface;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.stats.wa.AdStatsReporter;
import com.elravo.sdk.util.AdLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * 广告缓存池的实现
 *
 */
public class AdCachePool implements AdCacheInterface {

  private final String logTag = this.getClass().getSimpleName();

  /** adn 缓存池 */
  private Map<String, ArrayList<AdAdapter>> adPool = new ConcurrentHashMap<>();
  private AdEngine engine;

  public AdCachePool(AdEngine engine) {
    this.engine = engine;
  }

  /**
   * 根据 slot 提取可用的缓存广告
   *
   */
  @Override
  public synchronized AdAdapter obtainAd(String slot) {
    // Expired or invalid ads are purged first, so popAd never returns an entry that this pass
    // already found expired. The result is null when nothing remains.
    removeExpired(slot);
    return popAd(slot);
  }

  /**
   * 缓存广告
   */
  @Override
  public synchronized void cacheAd(AdAdapter adapter) {
    String slot = adapter.getAdInfo().getSlotKey();
    // cach_num defaults to 1 when unset, so a slot with no configuration holds a single ad. A zero
    // or negative value turns caching off for the slot.
    int maxCacheSize = engine.getConfig().getInt(slot, "cach_num", 1);
    if (maxCacheSize <= 0) {
      AdLogger.debug("Noah-Debug", logTag, "The cache pool is configured to 0, do not allow cache ad, slot = " + slot);
      return;
    }
    ArrayList<AdAdapter> adAdapters = adPool.get(slot);

    if (adAdapters == null) {
      adAdapters = new ArrayList<>();
      adPool.put(slot, adAdapters);
    } else if (!adAdapters.isEmpty()) {
      //先移除过期广告
      removeExpired(slot);
    }

    // Duplicates are detected by reference rather than equals, so the same adapter object offered
    // twice is stored only once.
    for (AdAdapter ad : adAdapters) {
      //已经缓存
      if (ad == adapter) {
        return;
      }
    }
    // addAd appends to this same list object, so the size check below sees the new entry. For
    // example, with cach_num 2 and two ads cached, a third makes the size 3 and the ad with the
    // earliest expiry is evicted, which may be the one just added.
    addAd(slot, adapter);

    if (adAdapters.size() > maxCacheSize) {
      removeOldest(slot);
    }
  }

  /**
   * 从广告缓存池移除广告
   */
  @Override
  public synchronized boolean removeAd(AdAdapter adAdapter) {
    String slot = adAdapter.getAdInfo().getSlotKey();
    ArrayList<AdAdapter> adPoolArray = adPool.get(slot);
    if (adPoolArray == null) {
      return false;
    }
    adPoolArray.remove(adAdapter);
    return true;
  }

  @Override
  public synchronized boolean updateAd(AdAdapter adAdapter) {
    return false;
  }

  @Override
  public synchronized JSONArray toJson() {
    return null;
  }

  @Override
  public synchronized int getCachedCount(String slot) {
    return 0;
  }

  @Override
  public synchronized boolean containsAd(AdAdapter ad) {
    // Membership here uses List.contains, which compares with equals, unlike the reference check
    // in cacheAd.
    ArrayList<AdAdapter> adAdapters = adPool.get(ad.getAdInfo().getSlotKey());
    if (adAdapters == null || adAdapters.isEmpty()) {
      return false;
    }
    boolean result = false;
    if (adAdapters.contains(ad)) {
      result = true;
    }
    return result;
  }

  @Override
  public final synchronized List<AdAdapter> getCachedAds(String slot) {
    // Returns the pool's own list for the slot, or null if the slot was never cached. Changes the
    // caller makes to this list change the cache.
    return adPool.get(slot);
  }

  @Override
  public synchronized boolean hasValidAd(String slot) {
    //先移除过期广告
    removeExpired(slot);
    // After the purge, the result is true as soon as any non-null entry reports isValid. A missing
    // or empty list gives false.
    ArrayList<AdAdapter> adAdapters = adPool.get(slot);
    if (adAdapters != null && !adAdapters.isEmpty()) {
      for (AdAdapter adAdapter : adAdapters) {
        if (adAdapter != null) {
          if (adAdapter.isValid()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public boolean isPoolFull(String slot) {
    // Uses the same cach_num default of 1 as cacheAd. A slot with no list counts as not full.
    int maxCacheSize = engine.getConfig().getInt(slot, "cach_num", 1);
    ArrayList<AdAdapter> adAdapters = adPool.get(slot);
    return adAdapters != null && adAdapters.size() >= maxCacheSize;
  }

  /**
   * 当前缓存池被配置有最大缓存广告数量，广告被取出或者移除后，是否允许继续预加载新广告。
   * 缓存池不存在或未满时允许；已满时只有移除了接近过期的广告才允许。
   *
   * cach_num: 广告缓存池最大缓存数量，0代表不允许
   *
   * preload_near_expire_time：单位分钟，缓存广告仍然有效的剩余过期阈值，只有当前仍存在的广告缓存均接近该阈值时
   *                            才允许继续预加载广告.
   *
   */
  @Override
  public final synchronized boolean allowPreload(String slot) {
    int maxCacheSize = engine.getConfig().getInt(slot, "cach_num", 1);
    if (maxCacheSize <= 0) {
      AdLogger.debug("Noah-Debug", logTag, "The cache pool is configured to 0, do not allow preload, slot = " + slot);
      return false;
    }
    ArrayList<AdAdapter> adAdapters = adPool.get(slot);
    boolean result;
    // If there is room under cach_num, a new ad can be stored without evicting anything.
    if (adAdapters == null || adAdapters.size() < maxCacheSize) {
      result = true;
      AdLogger.debug("Noah-Debug", logTag, "allow continue preload ad : cache pool is not exist or not full, slot = " + slot);
    } else {
      // When the slot is full, preloading is allowed only if removeNearExpire drops at least one
      // entry, so this check can itself shrink the pool.
      result = removeNearExpire(slot, adAdapters);
      AdLogger.debug("Noah-Debug", logTag, "continue preload ad is allowed = " + result + ", slot = " + slot);
    }

    return result;
  }

  /**
   * 从广告缓存池取出一条广告
   *
   * @param slot 广告位id
   * @return 广告
   */
  private AdAdapter popAd(String slot) {
    ArrayList<AdAdapter> adAdapters = adPool.get(slot);
    if (adAdapters != null && !adAdapters.isEmpty()) {
      // Index 0 holds the highest-priority, highest-eCPM ad because addAd keeps the list sorted.
      return adAdapters.remove(0);
    } else {
      AdLogger.debug("Noah-Debug", logTag, "pop ad from cache : not found ad cache or cache is empty" + ", slot = " + slot);
    }
    return null;
  }

  /**
   * 缓存一条广告并重新排序：
   * 优先级高的靠前，优先级相同时 eCPM 高的靠前
   *
   * @param slot 广告位 id
   * @param adapter 缓存的广告
   */
  private void addAd(String slot, AdAdapter adapter) {
    ArrayList<AdAdapter> adAdapters = adPool.get(slot);
    if (adAdapters == null) {
      AdLogger.warn("Noah-Debug", logTag, "not found ad cache, cache ad failed" + ", slot = " + slot);
      return;
    }
    adAdapters.add(adapter);

    // Orders by cache priority descending, then by eCPM descending. For example, priorities 2 and
    // 1 give -1, so the priority-2 ad comes first; with equal priorities, eCPM 3.0 and 5.0 put the
    // 5.0 ad first. The sort is stable, so ads tied on both keys keep their insertion order.
    Collections.sort(adAdapters, new Comparator<AdAdapter>() {
      @Override
      public int compare(AdAdapter o1, AdAdapter o2) {
        if (o1.getAdInfo().getCachePriority() == o2.getAdInfo().getCachePriority()) {
          return Double.compare(o2.getAdInfo().getEcpm(), o1.getAdInfo().getEcpm());
        } else if (o1.getAdInfo().getCachePriority() < o2.getAdInfo().getCachePriority()) {
          return 1;
        }
        return -1;
      }
    });
  }

  /**
   * 移除缓存池中无效或接近过期的广告
   *
   * @param slot 广告位 id
   * @param adAdapters 要判断是否可拉取广告的缓存池
   * @return true - 允许预加载，false - 不允许
   */
  private boolean removeNearExpire(String slot, ArrayList<AdAdapter> adAdapters) {

    Iterator<AdAdapter> iterator = adAdapters.iterator();

    // The minutes setting defaults to 15, which is 900000 ms. A negative setting is treated as
    // zero, so only invalid ads and ads already past their expiry match.
    long timeLimitMills = engine.getConfig().getInt(slot, "preload_near_expire_time", 15) * 60 * 1000;
    if (timeLimitMills < 0) {
      timeLimitMills = 0;
    }

    boolean result = false;

    while (iterator.hasNext()) {
      AdAdapter next = iterator.next();
      long currentCachedTime = System.currentTimeMillis() - next.getAdInfo().getCreateTime();
      long expireIn = next.getExpireDuration();
      // Remaining life is expireDuration minus the time since createTime. For example, a one-hour
      // ad cached 50 minutes ago has 600000 ms left, which is below the 900000 ms default, so it
      // is removed. Every matching entry is removed, not just the first.
      if (!next.isValid() || (expireIn - currentCachedTime < timeLimitMills)) {
        //广告缓存池中的一条接近过期，允许预加载新广告
        AdLogger.debug("Noah-Debug", logTag, "remove near preload expire ad cache, slot = " + slot
            + ", adn name = " + next.getAdnConfig().getAdnName());
        iterator.remove();
        result = true;
        // 2: 接近过期被移除
        AdStatsReporter.reportRemoved(engine, next, 2);
      }
    }
    return result;
  }

  /**
   * 移除过期广告
   *
   * @param slot 广告位 id
   */
  private void removeExpired(String slot) {
    ArrayList<AdAdapter> adAdapters = adPool.get(slot);
    if (adAdapters == null || adAdapters.isEmpty()) {
      AdLogger.debug("Noah-Debug", logTag, "remove expire ad : not found ad cache or cache is empty" + ", slot = " + slot);
      return;
    }
    Iterator<AdAdapter> iterator = adAdapters.iterator();
    while (iterator.hasNext()) {
      AdAdapter next = iterator.next();
      // Both checks come from the adapter itself. Unlike removeNearExpire, this pass ignores the
      // preload threshold.
      if (!next.isValid() || next.isExpired()) {
        //过期
        iterator.remove();
        // 1: 过期被移除
        AdStatsReporter.reportRemoved(engine, next, 1);
      }
    }
  }

  /**
   * 移除最早过期的广告，用于缓存池大小大于上限时
   *
   * @param slot 广告位 id
   */
  private void removeOldest(String slot) {
    ArrayList<AdAdapter> adAdapters = adPool.get(slot);
    if (adAdapters == null || adAdapters.isEmpty()) {
      AdLogger.warn("Noah-Debug", logTag, "remove oldest ad cache : not found ad cache or cache is empty" + ", slot = " + slot);
      return;
    }

    AdAdapter adAdapter = adAdapters.get(0);
    // An ad's expiry time is createTime plus expireDuration. The strict comparison below keeps the
    // earliest index when two ads expire at the same moment.
    long oldestAdExpire = adAdapter.getAdInfo().getCreateTime() + adAdapter.getExpireDuration();
    long tempExpireTime = -1;
    for (int i = 1; i < adAdapters.size(); i++) {
      tempExpireTime = adAdapters.get(i).getAdInfo().getCreateTime() + adAdapters.get(i).getExpireDuration();
      if (oldestAdExpire > tempExpireTime) {
        adAdapter = adAdapters.get(i);
        oldestAdExpire = tempExpireTime;
      }
    }

    // The removal is reported only if it actually took an element out of the list.
    if (adAdapters.remove(adAdapter)) {
      // 0: 超出缓存上限被移除
      AdStatsReporter.reportRemoved(engine, adAdapter, 0);
    }
  }
}
