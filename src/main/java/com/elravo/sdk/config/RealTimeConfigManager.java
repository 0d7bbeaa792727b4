/*
 * Gathers a slot's callers while one request is out, then answers them all. checkTaskAdnConfig
 * queues a callback and starts request only for the first waiter; request posts the slot and app
 * key, parse reads the answer, and finish records the outcome and hands each waiter to answer. The
 * costs and waiting maps are touched only under this object's lock, while the block list and the
 * last cost are volatile and read without it.
 */
package com.elravo.sdk.config;

import android.os.SystemClock;

import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.common.net.request.HttpCallback;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.NetError;
import com.elravo.sdk.common.net.request.ReportRequests;
import com.elravo.sdk.service.RemoteEngine;
import com.elravo.sdk.util.CipherUtils;
import com.elravo.sdk.util.ThreadUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The real-time config of each slot: which networks are blocked right now. It is asked once per
 * slot from global_config remote_config_s_url with {"slot_key","app_key"} and answers
 * {"code":0,"data":{"adn_block_list":[ids]}}; the latest answer's list is the block list. The
 * callbacks run on thread 2.
 */
public class RealTimeConfigManager {

    public interface ConfigCallback {
        void onSuccess(ArrayList<Integer> blackList, boolean isAdType, long cost);

        void onFail(int code, String msg, long cost);
    }

    private static final RealTimeConfigManager INSTANCE = new RealTimeConfigManager();

    /**
     * Milliseconds each slot's successful request took; a slot listed here counts as configured
     * and is not asked again.
     */
    private final Map<String, Long> costs = new HashMap<>();
    /**
     * The callbacks queued for each slot while its request is out; a slot's list exists only
     * between the first ask and finish.
     */
    private final Map<String, List<ConfigCallback>> waiting = new HashMap<>();
    /**
     * Replaced whole and never changed in place, so readers without the lock always see a complete
     * list.
     */
    private volatile ArrayList<Integer> blockAdnList = new ArrayList<>();
    /**
     * The cost of the latest request; -2 before any.
     */
    private volatile long requestCostOnce = -2;

    public static RealTimeConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean checkRequestFinished(String slot) {
        return costs.containsKey(slot);
    }

    public synchronized long getRequestCost(String slot) {
        Long cost = costs.get(slot);
        // Gives -1 for a slot that has no successful answer yet, including one whose request
        // failed.
        return cost == null ? -1 : cost;
    }

    public long getRequestCostOnce() {
        return requestCostOnce;
    }

    public ArrayList<Integer> getBlockAdnList() {
        return blockAdnList;
    }

    /**
     * Tells the callback the block list once the slot's config has come, asking for it first if
     * no one has.
     */
    public void checkTaskAdnConfig(String slot, ConfigCallback callback) {
        synchronized (this) {
            if (!costs.containsKey(slot)) {
                List<ConfigCallback> callbacks = waiting.get(slot);
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                    waiting.put(slot, callbacks);
                    // The request starts while the lock is held, so finish, which needs the same
                    // lock, cannot take the waiting list before the add below, even when the
                    // answer comes back quickly.
                    request(slot);
                }
                callbacks.add(callback);
                return;
            }
        }
        // Runs outside the lock, since answer only posts; it passes the latest block list, which
        // all slots share.
        answer(callback, blockAdnList, getRequestCost(slot), null);
    }

    private void request(final String slot) {
        final AdEngine engine = RemoteEngine.getInstance();
        // uptimeMillis does not jump with the wall clock, so the cost is pure elapsed time,
        // including the wait on the worker.
        final long start = SystemClock.uptimeMillis();
        JSONObject params = new JSONObject();
        try {
            params.put("slot_key", slot).put("app_key", engine.getSdkConfig().getAppKey());
        } catch (Exception ignored) {
            // Both values are strings.
        }
        ReportRequests.createRequest(engine, params, engine.getConfig().getRemoteConfigUrl(), new HashMap<String, Object>())
                .enqueue(new HttpCallback() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        ArrayList<Integer> list = null;
                        try {
                            if (response.getCode() == 200) {
                                byte[] bytes = response.getBody().getBytes();
                                String body = ReportRequests.isEncryptEnabled(engine) ? CipherUtils.decrypt(bytes, engine)
                                        : new String(bytes, StandardCharsets.UTF_8);
                                list = parse(new JSONObject(body));
                            }
                        } catch (Exception e) {
                            // A missing body, a failed decrypt or unreadable JSON all leave no
                            // list, so finish reports the request as failed.
                            list = null;
                        }
                        // A non-200 status also leaves the list null and fails with "bad answer";
                        // the error text is ignored once a list has been parsed.
                        finish(slot, list, SystemClock.uptimeMillis() - start, "bad answer");
                    }

                    @Override
                    public void onRequestError(HttpRequest request, NetError error) {
                        finish(slot, null, SystemClock.uptimeMillis() - start, String.valueOf(error));
                    }
                });
    }

    private static ArrayList<Integer> parse(JSONObject answer) {
        JSONObject data = answer.optJSONObject("data");
        // A missing code reads as -1, so an answer without one fails like any other non-zero code.
        if (answer.optInt("code", -1) != 0 || data == null) {
            return null;
        }
        ArrayList<Integer> list = new ArrayList<>();
        JSONArray ids = data.optJSONArray("adn_block_list");
        // A missing adn_block_list counts as a success with nothing blocked; an entry that is not
        // a number becomes 0, so [3,"x"] gives [3, 0].
        for (int i = 0; ids != null && i < ids.length(); i++) {
            list.add(ids.optInt(i));
        }
        return list;
    }

    /**
     * A failed request is not kept: the slot's next request asks again.
     */
    private void finish(String slot, ArrayList<Integer> list, long cost, String error) {
        List<ConfigCallback> callbacks;
        synchronized (this) {
            callbacks = waiting.remove(slot);
            // Updated on failure as well as success, unlike costs.
            requestCostOnce = cost;
            if (list != null) {
                blockAdnList = list;
                costs.put(slot, cost);
            }
        }
        if (callbacks != null) {
            for (ConfigCallback callback : callbacks) {
                answer(callback, list, cost, error);
            }
        }
    }

    private static void answer(final ConfigCallback callback, final ArrayList<Integer> list, final long cost, final String error) {
        // onFail always gets code -1, and both outcomes carry the cost.
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    callback.onSuccess(list, true, cost);
                } else {
                    callback.onFail(-1, error, cost);
                }
            }
        });
    }
}
