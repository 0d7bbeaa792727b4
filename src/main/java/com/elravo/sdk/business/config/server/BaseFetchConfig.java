/*
 * Base callback for fetching slot config over HTTP: buildRequest stamps each request with a
 * backup-URL flag, an uptime start time and a sid, and the callbacks read these back. onResponse
 * closes the monitor's timing spans and parses the response. The body must have status 200, be
 * decrypted when encryption is on, and be JSON with code 0 and a data object. A network error or
 * any parse failure goes to the subclass's onFetchFailed, while a good response goes to the
 * protected handleTokenResponse, which may start app probing and then strips token_str from the
 * data.
 */
package com.elravo.sdk.business.config.server;

import android.os.SystemClock;

import com.elravo.apm.model.CtType;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.AppProber;
import com.elravo.sdk.common.net.request.HttpCallback;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.NetError;
import com.elravo.sdk.common.net.request.ReportRequests;
import com.elravo.sdk.stats.wa.AdStatsReporter;
import com.elravo.sdk.util.AdLogger;
import com.elravo.sdk.util.CipherUtils;
import com.elravo.sdk.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFetchConfig implements HttpCallback {
    /**
     * 流量类型
     */
    public static final String TRAFFIC_TYPE_KEY = "traffic_type";
    /**
     * 流量信息
     */
    public static final String TRAFFIC_INFO_KEY = "traffic_info_4_slot";
    /**
     * AppID
     */
    public static final String APP_KEY_KEY = "app_key";
    /**
     * 用户ID
     */
    public static final String USER_ID_KEY = "user_id";
    public static final String SLOT_KEY_KEY = "slot_key";
    public static final String API_VER_KEY = "api_ver";
    public static final String SID_KEY = "sid";
    public static final String APP_COMMON_PARAMS_KEY = "app_common_params";

    public static final String REQUEST_FAIL_TAG = "[request config fail]";
    public static final String PARSE_FAIL_TAG = "[parase config fail]";
    /**
     * 是否使用备用 URL
     */
    public static final String USE_BACKUP_URL_KEY = "use_backup_url";
    public static final String KEY_START_TIME_KEY = "key_start_time";
    public static final String KEY_SID_KEY = "key_sid";
    private static final String TAG = "BaseFetchConfigManager";
    private static final int DEFAULT_TOKEN_SIZE = 10;
    /**
     * engineContext supplies config, stats and encryption setup; adRequest supplies the timing
     * monitor used in onResponse.
     */
    protected final AdEngine engineContext;
    protected AdRequest adRequest;

    public BaseFetchConfig(AdRequest adRequest, AdEngine engineContext) {
        this.engineContext = engineContext;
        this.adRequest = adRequest;
    }

    @Override
    public void onResponse(HttpResponse response) {
        // Closes the HTTP fetch timing span and wraps parsing in its own span, so parse time is
        // reported apart from network time.
        adRequest.getMonitor().end(CtType.fetchHttpSsp.type);
        adRequest.getMonitor().start(CtType.fetchHttpSspRespParse);
        JSONObject data = parseResponse(response);
        adRequest.getMonitor().end(CtType.fetchHttpSspRespParse.type);
        boolean usedBakUrl = shouldUseBackupUrl(response.getRequest());
        // Null covers every parse failure; only a data object reaches handleTokenResponse.
        if (data == null) {
            onFetchFailed(response.getRequest(), usedBakUrl, PARSE_FAIL_TAG);
        } else {
            handleTokenResponse(response.getRequest(), data);
        }
    }

    @Override
    public void onRequestError(HttpRequest request, NetError error) {
        // Network errors and parse failures both end in onFetchFailed and are told apart only by
        // the tag.
        boolean usedBakUrl = shouldUseBackupUrl(request);
        onFetchFailed(request, usedBakUrl, REQUEST_FAIL_TAG);
    }

    protected void handleTokenResponse(HttpRequest request, JSONObject data) {
        // Everything below runs only when token_str is present. It is removed from data at the end
        // whether or not probing ran, so later readers of data never see it.
        if (data.has("token_str")) {
            JSONObject globalConfig = data.optJSONObject("global_config");
            // 1. 判断后台配置的 check token 的开关
            // 如果 global_config 中没配置，以 engine 中的配置为准
            int checkTokenSwitch = 0;
            // A value in global_config wins even when it is 0. Only when the key is absent does
            // the engine's global setting, default 0, decide, and only exactly 1 enables the
            // check.
            if (globalConfig != null && globalConfig.has("check_token_switch")) {
                checkTokenSwitch = 1 == globalConfig.optInt("check_token_switch") ? 1 : 0;
            } else {
                checkTokenSwitch = 1 == engineContext.getConfig().getGlobalInt("check_token_switch", 0) ? 1 : 0;
            }
            // 2. 检测 token 的大小，如果配置开关打开，token 字符串不为空
            String tokenStr = data.optString("token_str");
            if (checkTokenSwitch != 0) {
                // With the switch on, an empty token skips both the stats report and the probe.
                if (StringUtil.isNotEmpty(tokenStr)) {
                    AdStatsReporter.reportTokenCheck(engineContext);
                    int checkSize = getTokenSize(globalConfig);
                    AdLogger.debug("Noah-Debug", TAG, "handleResponseSuccess, max prob size = " + checkSize);
                    AppProber.getInstance().probeAsyncWithLimit(engineContext, tokenStr, checkSize);
                }
            }
            // 3. 去掉 token_str
            data.remove("token_str");
        }
    }

    /**
     * 获取每组探测的 limit 个数
     */
    private int getTokenSize(JSONObject globalConfig) {
        int checkSize;
        // Same precedence as the switch: global_config first, then the engine global with default
        // 10. A negative result from either source becomes 10, while 0 passes through unchanged.
        if (globalConfig != null && globalConfig.has("check_token_size")) {
            checkSize = globalConfig.optInt("check_token_size");
        } else {
            checkSize = engineContext.getConfig().getGlobalInt("check_token_size", DEFAULT_TOKEN_SIZE);
        }
        if (checkSize < 0) {
            checkSize = DEFAULT_TOKEN_SIZE;
        }
        return checkSize;
    }

    protected void reportFetchResult(HttpRequest request, String failReason, boolean usedBakUrl, boolean requestOrParseFail, boolean memDomain) {
        // Always reports -1 as the result code, against the 1 in reportFetchStats; the backup and
        // fail flags are passed as given.
        long timeConsume = getRequestElapsed(request);
        AdStatsReporter.reportFetchConfig(engineContext, usedBakUrl, requestOrParseFail, memDomain, -1, timeConsume);
    }

    protected void reportFetchStats(HttpRequest request, boolean usedBakUrl, boolean memDomain) {
        long timeConsume = getRequestElapsed(request);
        // The backup flag is taken from the request or usedBakUrl; a success is never a failure.
        AdStatsReporter.reportFetchConfig(engineContext, shouldUseBackupUrl(request) || usedBakUrl, false, memDomain, 1, timeConsume);
    }

    protected abstract void onFetchFailed(HttpRequest request, boolean usedBakUrl, String failReason);

    private JSONObject parseResponse(HttpResponse response) {
        // Returns null for a non-200 status, an empty body, a read error (which leaves the content
        // empty), malformed JSON, a code other than 0 (a missing code reads as -1) or a missing
        // data object.
        if (response.getCode() != 200) {
            return null;
        }
        String responseContent = "";
        try {
            // The body is decrypted from raw bytes when encryption is enabled for this engine,
            // else read as text.
            if (ReportRequests.isEncryptEnabled(engineContext)) {
                responseContent = CipherUtils.decrypt(response.getBody().getBytes(), engineContext);
            } else {
                responseContent = response.getBody().getString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (StringUtil.isEmpty(responseContent)) {
            return null;
        }

        try {
            JSONObject jRoot = new JSONObject(responseContent);
            int retCode = jRoot.optInt("code", -1);
            if (retCode != 0) {
                return null;
            }
            JSONObject data = jRoot.optJSONObject("data");
            if (data == null) {
                return null;
            }
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean shouldUseBackupUrl(HttpRequest request) {
        // Only a Boolean true counts; a missing key or a value of another type means the primary
        // URL.
        Object useBackup = request.getRequestData().get(USE_BACKUP_URL_KEY);
        return useBackup instanceof Boolean && (boolean) useBackup;
    }

    private long getRequestElapsed(HttpRequest request) {
        // 向 SSP 请求配置的时间
        Object startTime = request.getRequestData().get(KEY_START_TIME_KEY);
        // A missing or non-Long start time is treated as -1, so elapsed becomes uptime + 1, e.g.
        // 5000 ms uptime gives 5001.
        if (!(startTime instanceof Long)) {
            startTime = -1L;
        }
        return SystemClock.uptimeMillis() - (long) startTime;
    }

    /**
     * @param requestUrl 请求地址
     * @param isBackUp   主域名请求 or 备域名请求
     * @param bizKey     流量key
     */
    public HttpRequest buildRequest(String requestUrl, boolean isBackUp, String bizKey) {
        // These entries travel with the request and are read back in the callbacks: the backup
        // flag by shouldUseBackupUrl and the start time by getRequestElapsed, both on the same
        // uptime clock.
        Map<String, Object> requestData = new HashMap();
        requestData.put(USE_BACKUP_URL_KEY, isBackUp);
        requestData.put(KEY_START_TIME_KEY, SystemClock.uptimeMillis());

        JSONObject jCommonParams = buildSidParams(bizKey);
        // The base buildSidParams returns an empty object, so without an override there is no sid
        // key and optString yields an empty value.
        String sid = jCommonParams.optString(SID_KEY);
        requestData.put(KEY_SID_KEY, sid);

        return ReportRequests.createRequest(engineContext, jCommonParams, requestUrl, requestData);
    }

    protected JSONObject buildSidParams(String bizKey) {
        return new JSONObject();
    }

    protected static String createRequestId(AdRequest adRequest) {
        // Joins the app key to epoch milliseconds with an underscore, e.g. key "k" at 1234 ms
        // gives "k_1234". Two calls in the same millisecond give the same id.
        return adRequest.getEngine().getSdkConfig().getAppKey() + "_" + System.currentTimeMillis();
    }
}
