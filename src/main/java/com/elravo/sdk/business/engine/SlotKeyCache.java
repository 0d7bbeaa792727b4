/*
 * Resolves the app id and slot id an ad request should use: from the request itself, from an
 * in-memory LRU cache, or by a remote fetch through SlotKeyFetcher. The result goes to a
 * SlotCallback. Cache entries map a key built from the request's traffic info to an
 * "appId@slotId@timestamp" string. Every successful fetch rewrites the whole cache into
 * SharedPreferences, and each new instance reloads it from there. Cached values expire after the
 * placement's fetch_ad_timeout, and for traffic type 2 the resolved ids are also written into the
 * SDK config and the request before the callback fires.
 */
package com.elravo.sdk.business.engine;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.sharedprefs.SharedPrefsManager;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.sdk.util.StringUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlotKeyCache {

    private static final String SLOT_MAP_KEY = "slot_map";
    private static final String TRAFFIC_SEPARATOR = "@";
    /**
     * Static, so all instances share it, and it holds up to 100 entries with least-recently-used
     * eviction; loadFromPrefs replaces it with a fresh cache on every construction.
     */
    private static LruCache<String, String> cache;

    private static final String SP_FILE_NAME = "sp_noah_slot_sp";

    private SlotCallback callback;

    static {
        cache = new LruCache<>(100);
    }

    public SlotKeyCache(SlotCallback callback) {
        this.callback = callback;
        // Loading in the constructor makes persisted entries available to the very first fetchSlot
        // call.
        loadFromPrefs();
    }

    public void fetchSlot(final AdRequest request) {
        request.recordStep(8);
        if (SdkDebugEnvoy.getInstance() != null) {
            SdkDebugEnvoy.getInstance().hookSlotKeyOnFetchSlotKey(request);
        }
        // Traffic type 1 with both keys already present needs no lookup, so the request's own keys
        // are reported without touching the cache or the network.
        if (request.getRequestInfo().trafficType == 1 && StringUtil.isNotEmpty(request.getSlotKey())
                && StringUtil.isNotEmpty(request.getAppKey())) {
            request.recordStep(9);
            notifySlotResolved(request, request.getAppKey(), request.getSlotKey());
            return;
        }

        final String cacheKey = buildCacheKey(request);

        // 从缓存读取广告位信息
        final String cachedValue = cache.get(cacheKey);
        if (StringUtil.isNotEmpty(cachedValue)) {
            // A value splits into app id, slot id and save time; if an id contains the separator
            // the split yields more than three parts and the value is treated as a miss.
            String[] items = cachedValue.split(TRAFFIC_SEPARATOR);
            if (items.length == 3) {
                long timestamp = Long.parseLong(items[2]);
                // Example: saved at 1000 with the default 60000 ms timeout, a lookup at 70000 sees
                // an age of 69000, which is over the limit, so the entry is dropped and a remote
                // fetch follows.
                long timeout = request.getEngine().getConfig().getLong(request.getSlotKey(), "fetch_ad_timeout", 60000L);
                if (isExpired(timeout, timestamp)) {
                    // 如果过期，删除内存中的缓存即可，无须立刻从SP文件中删除。
                    // 等请求成功后，再将缓存写入即可自动更新
                    cache.remove(cacheKey);
                } else {
                    String appId = items[0];
                    String slotId = items[1];
                    if (StringUtil.isNotEmpty(appId) && StringUtil.isNotEmpty(slotId)) {
                        request.recordStep(10);
                        // 命中缓存通知成功
                        notifySlotResolved(request, appId, slotId);
                        return;
                    }
                }
            }
        }

        // Reached on a miss, an expired entry, a malformed value or an entry with an empty id.
        request.recordStep(11);

        SlotKeyFetcher fetcher = new SlotKeyFetcher(new SlotKeyFetcher.Callback() {
            @Override
            public void onFailure(AdRequest request, String errorMsg) {
                request.recordStep(13);
                // cacheKey is captured from the enclosing call, so the error message names the app
                // id and ad type that failed.
                callback.onSlotError(request, cacheKey + ": " + errorMsg);
            }

            @Override
            public void onSuccess(AdRequest request, String appId, String slotId) {
                request.recordStep(12);
                if (StringUtil.isNotEmpty(appId) && StringUtil.isNotEmpty(slotId)) {
                    // 缓存至持久化缓存
                    cacheSlot(request, appId, slotId, System.currentTimeMillis());
                    // 通知成功
                    notifySlotResolved(request, appId, slotId);
                } else {
                    callback.onSlotError(request, cacheKey + ": remote slotKey or appKey error");
                }
            }
        });
        fetcher.fetch(request);
    }

    /**
     * Shared by the direct, cached and fetched paths, so traffic type 2 gets its forced updates on
     * every one of them before the callback.
     */
    private void notifySlotResolved(AdRequest request, String appId, String slotId) {
        if (request.getRequestInfo().trafficType == 2) {
            // 该流量类型下强制更新 appKey 与 slotKey
            request.getEngine().getSdkConfig().forceUpdateAppKey(appId);
            request.forceUpdateSlotKey(slotId);
        }
        callback.onSlotResolved(request, appId, slotId);
    }

    private boolean isExpired(long timeout, long timestamp) {
        // The comparison is strictly greater, so an entry exactly timeout ms old is still served.
        return System.currentTimeMillis() - timestamp > timeout;
    }

    /**
     * Public, so callers can seed the cache; the timestamp they pass decides when the entry
     * expires, and every call rewrites the prefs file.
     */
    public void cacheSlot(AdRequest request, String appId, String slotId, long timestamp) {
        String cacheKey = buildCacheKey(request);
        String cacheValue = appId + TRAFFIC_SEPARATOR + slotId + TRAFFIC_SEPARATOR + timestamp;
        cache.put(cacheKey, cacheValue);
        persistCache();
    }

    /**
     * Requests with no traffic info, or traffic info that is not valid JSON, all get the same
     * empty key and share one cache slot; missing fields come back from optString and optInt as an
     * empty string and 0.
     */
    private String buildCacheKey(AdRequest request) {
        try {
            String trafficInfo = request.getRequestInfo().trafficInfo;
            if (StringUtil.isNotEmpty(trafficInfo)) {
                JSONObject json = new JSONObject(trafficInfo);
                // 以 appId|adType 作为缓存 key
                return json.optString("app_id") + "|" + json.optInt("ad_type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void persistCache() {
        SharedPreferences sp = SharedPrefsManager.getSharedPreferences(
                AdEngine.getAppContext(), SP_FILE_NAME);
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) {
            return;
        }

        JSONArray array = new JSONArray();
        // snapshot returns a copy, so the iteration is not disturbed by later cache writes.
        Iterator<Map.Entry<String, String>> iterator = cache.snapshot().entrySet().iterator();

        JSONObject obj = new JSONObject();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            try {
                obj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The whole map goes into one object wrapped in an array, e.g. [{"123|2":"a@s@1000"}];
        // loadFromPrefs accepts any number of objects in that array.
        array.put(obj);
        editor.putString(SLOT_MAP_KEY, array.toString());
        // apply writes to disk in the background and does not block the caller.
        editor.apply();
    }

    private void loadFromPrefs() {
        cache = new LruCache<>(100);
        SharedPreferences sp = SharedPrefsManager.getSharedPreferences(
                AdEngine.getAppContext(), SP_FILE_NAME);
        if (sp == null) {
            return;
        }

        String json = sp.getString(SLOT_MAP_KEY, "");
        if (TextUtils.isEmpty(json)) {
            return;
        }

        // Malformed JSON stops loading at the failing point; entries already put stay in the
        // cache.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                JSONArray names = obj.names();
                if (names == null) {
                    continue;
                }
                for (int j = 0; j < names.length(); j++) {
                    String name = names.getString(j);
                    String value = obj.getString(name);
                    cache.put(name, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface SlotCallback {

        void onSlotResolved(AdRequest request, String appKey, String slotKey);

        void onSlotError(AdRequest request, String msg);
    }
}
