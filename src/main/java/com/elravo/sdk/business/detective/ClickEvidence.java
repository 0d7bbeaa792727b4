/*
 * Holds one timestamped detector event, the ad slot data it concerns and, for activity starts, a
 * message built from the caller's stack. checkClick loads two comma-separated key lists from
 * remote config once per process. It clears the message when the stack contains any blocked key;
 * otherwise it keeps the stack as the message when the stack contains an allowed package key.
 * isReportable and toString pass the result back to AutoClickDetector.
 */
package com.elravo.sdk.business.detective;

import com.elravo.logger.util.TimeUtil;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.service.RemoteEngine;
import com.elravo.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClickEvidence {
    /**
     * Placeholder for fields that have no value.
     */
    public final static String UNKNOWN_VALUE = "unknown";
    private long timeMillis;
    private String formatTime;
    private int adType;
    private int eventType;
    private String slotId;
    private int adnId;
    private String pid;
    /**
     * Set to UNKNOWN_VALUE by the config constructor but left unset by the single-argument one, so
     * only checkClick gives a start evidence a message.
     */
    private String message;

    /**
     * Package and method keys; a stack containing any of them keeps its text as the message. Used
     * when sdk_auto_click_list is absent from remote config.
     */
    private static final String defaultClickList = "com.tanx,com.alimm.tanx,com.taobao.downloader,com.alimm.xadsdk,com.qq.e.ads,"
            + "com.qq.e.comm,com.qq.e.mediation,"
            + "com.ucx,com.kaijia,"
            + "com.ksad,com.kwad,com.yxcorp.kuaishou,"
            + "com.ss.android,com.bykv,ms.bd,"
            + "com.tencent.klevin,com.tgpa.lite,"
            + "com.huawei.hms.ads,com.huawei.openalliance,"
            + "com.baidu.ads,com.baidu.mobads,com.baidu.mobstat,"
            + "com.component.a,com.component.feed,android.webkit.WebViewClient.shouldOverrideUrlLoading,com.component.patchad,com.component.player,com.style.widget,"
            + "com.jd.ad.sdk,"
            + "com.ksad,com.kwad,com.kuaishou.weapon,com.yxcorp.kuaishou,com.kwai,"
            + "com.bykv.vk,"
            + "com.ms.bd.c,"
            + "com.bytedance,"
            + "c.t.maploc.lite.tsa,"
            + "com.tencent.ams.a,com.tencent.turingfd.sdk.ams.au,"
            + "qo.yq,"
            + "com.bytedance.sdk.openadsdk.core.widget.h.s";
    /**
     * Keys that clear the message when found in the stack, used when sdk_auto_click_black_list is
     * absent.
     */
    private static final String defaultBlackList = "android.hardware.SystemSensorManager,com.elravo.api.RewardedVideoAd.show,com.qq.e.comm.plugin.g.u.b,android.view.View.performClick,"
            + "com.elravo.api.SplashAd.onAdEvent,"
            + "com.kwad.sdk.core.webview.KsAdWebView$a.onDownloadStart";

    /**
     * Filled on the first checkClick with a non-empty stack and kept for the life of the process,
     * so later config changes are not picked up.
     */
    private static List<String> clickListCache;
    private static List<String> blackListCache;

    /**
     * Copies slot, network, placement and api type from the config and stamps the current time.
     */
    public ClickEvidence(int eventType, AdnConfig config) {
        this.eventType = eventType;
        this.slotId = config.getSlotKey();
        this.adnId = config.getAdnId();
        this.pid = config.getPlacementId();
        this.adType = config.getApiType();
        timeMillis = System.currentTimeMillis();
        message = UNKNOWN_VALUE;
        formatTime = TimeUtil.format(timeMillis);
    }

    /**
     * For events without a config, such as activity starts; numeric ids become -1 and string ids
     * UNKNOWN_VALUE.
     */
    public ClickEvidence(int eventType) {
        this.eventType = eventType;
        this.slotId = UNKNOWN_VALUE;
        adnId = -1;
        pid = UNKNOWN_VALUE;
        adType = -1;
        timeMillis = System.currentTimeMillis();
        formatTime = TimeUtil.format(timeMillis);
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public int getAdType() {
        return adType;
    }

    public int getEventType() {
        return eventType;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getAdnId() {
        return adnId;
    }

    public String getPid() {
        return pid;
    }

    /**
     * Any code outside the five known types yields unknown.
     */
    public String getEventTypeName() {
        switch (eventType) {
            case AutoClickDetector.typeAdShow:
                return "AD_SHOW";
            case AutoClickDetector.typeActionDown:
                return "ACTION_DOWN";
            case AutoClickDetector.typeActionUp:
                return "ACTION_UP";
            case AutoClickDetector.typeClickBack:
                return "CLICK_BACK";
            case AutoClickDetector.typeStartAct:
                return "START_ACT";
            default:
                return UNKNOWN_VALUE;
        }
    }

    /**
     * Matching is plain substring search on the whole stack text. A stack containing
     * View.performClick gets an empty message even if an allowed key also appears, and a stack
     * matching neither list keeps its earlier message.
     */
    public void checkClick(String callStack) {
        if (StringUtil.isEmpty(callStack)) {
            return;
        }

        //先预加载白名单配置与黑名单配置
        if (clickListCache == null) {
            clickListCache = new ArrayList<>();
            String whiteLists = RemoteEngine.getInstance().getSdkConfig().getString("sdk_auto_click_list", defaultClickList);
            if (StringUtil.isNotEmpty(whiteLists)) {
                clickListCache.addAll(Arrays.asList(whiteLists.split(",")));
            }
        }

        if (blackListCache == null) {
            blackListCache = new ArrayList<>();
            String blackLists = RemoteEngine.getInstance().getSdkConfig().getString("sdk_auto_click_black_list", defaultBlackList);
            if (StringUtil.isNotEmpty(blackLists)) {
                blackListCache.addAll(Arrays.asList(blackLists.split(",")));
            }
        }

        //黑名单优先
        for (String blackKey : blackListCache) {
            if (callStack.contains(blackKey)) {
                message = "";
                return;
            }
        }

        // The first allowed key in list order that matches decides how the message is wrapped.
        for (String key : clickListCache) {
            if (callStack.contains(key)) {
                message = wrapMessage(callStack, key);
                break;
            }
        }
    }

    /**
     * Two web-view-related keys get an extra leading Throwable line so these clicks stand apart in
     * the log; the comparison ignores case.
     */
    private String wrapMessage(String callStack, String key) {
        if ("com.bytedance.sdk.openadsdk.core.widget.h.s".equalsIgnoreCase(key) || "android.webkit.WebViewClient.shouldOverrideUrlLoading".equalsIgnoreCase(key)) {
            //如果点击的堆栈来自webview点击，则拼接上特定前置标签
            return "\njava.lang.Throwable: This is webview auto click detective\n" + callStack;
        } else {
            return callStack;
        }
    }

    /**
     * Every event other than a start is reportable; a start is reportable only when checkClick
     * stored a non-empty message.
     */
    public boolean isReportable() {
        return eventType != AutoClickDetector.typeStartAct || StringUtil.isNotEmpty(message);
    }

    /**
     * Used line by line in the block the detector prints.
     */
    @Override
    public String toString() {
        return "AutoClickEvidence{" +
                "type=" + getEventTypeName() +
                ", formatTime='" + formatTime + '\'' +
                ", slotId='" + slotId + '\'' +
                ", adnId=" + adnId +
                ", pid='" + pid + '\'' +
                ", message='" + message + '\'' +
                ", adType=" + adType +
                ", time=" + timeMillis +
                '}';
    }
}
