/*
 * Keeps a rolling history of ad-related events and, when an activity start is reported, judges a
 * few seconds later whether it looks like a click that no user made. Callers post events through
 * postEvent and report starts through checkAutoClick. Every change and scan of the history runs as
 * a task on ThreadUtil queue 3. A start whose target activity or link prefix is on an allowed list
 * gets no message; otherwise ClickEvidence classifies its call stack. Five seconds later, the
 * history around the start must hold a down, a click-back and an earlier ad show, or the
 * surrounding events are logged in time order.
 */
package com.elravo.sdk.business.detective;

import android.content.Intent;
import android.os.Bundle;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.service.RemoteEngine;
import com.elravo.sdk.util.StringUtil;
import com.elravo.sdk.util.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class AutoClickDetector {
    private static final String tag = "AutoClickDetectiver";

    /**
     * Cap on the history; the oldest entries are dropped first.
     */
    private static final int maxEvents = 150;
    /**
     * Activity class names exempt from the check, used when the remote key sdk_auto_target_list is
     * absent.
     */
    private static final String defaultTargetActivities = "com.qq.e.ads.RewardvideoPortraitADActivity,com.qq.e.ads.PortraitADActivity,com.shuqi.reader.ShuqiReaderActivity,"
            + "com.baidu.mobads.sdk.api.MobRewardVideoActivity,com.baidu.mobads.sdk.api.AppActivity,com.baidu.mobads.sdk.api.BdShellActivity,"
            + "com.qq.e.ads.ADActivity,com.tencent.mm.ui.LauncherUI,com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Activity,"
            + "com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity";
    private static final String defaultTargetSchemes = "market://,sinaweibo://,openapp.jdmobile://,tbopen://,"
            + "wireless1688://,content://,imeituan://,pddopen://,taobaolite://,file://";


    /**
     * Event type codes stored in ClickEvidence and named by its getEventTypeName.
     */
    public static final int typeAdShow = 1;
    public static final int typeActionDown = 2;
    /**
     * Filled from config on first use and never reloaded for the life of the process.
     */
    private static List<String> targetActivities;
    private static List<String> targetSchemes;
    public static final int typeActionUp = 3;
    public static final int typeClickBack = 4;
    public static final int typeStartAct = 5;
    /**
     * Stays -1 until the first check that passes both switches, then holds one roll in 0 to 99 for
     * the life of the process.
     */
    private static int rateRoll = -1;


    /**
     * History in insertion order; it is not synchronized and is read and written only by tasks on
     * queue 3.
     */
    private final List<ClickEvidence> events = new ArrayList<>();


    private AutoClickDetector() {
    }

    private static class SingletonHolder {
        static AutoClickDetector INSTANCE = new AutoClickDetector();
    }

    public static AutoClickDetector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Hands the evidence to queue 3, so the caller's thread never touches the history.
     */
    public void postEvent(final ClickEvidence evidence) {
        ThreadUtil.post(3, new Runnable() {
            @Override
            public void run() {
                addEvent(evidence);
            }
        });
    }

    /**
     * Drops the evidence when detection is off; otherwise appends it and trims from the front, so
     * a 151st entry removes the oldest and leaves 150.
     */
    private void addEvent(ClickEvidence e) {
        if (isDetectDisabled()) {
            return;
        }

        events.add(e);

        while (events.size() > maxEvents) {
            events.remove(0);
        }
    }

    public void checkAutoClick(final Intent intent, Bundle extras) {
        // The Throwable and the evidence are created on the calling thread, so the captured stack
        // and timestamp describe the start call itself and not the queued task.
        final Throwable stack = new Throwable("This is for sdk auto click detective");
        final ClickEvidence evidence = new ClickEvidence(typeStartAct);

        // Both tasks go to the same queue 3. The check below, delayed by 5 s, therefore runs
        // after this evidence has been classified and added.
        ThreadUtil.post(3, new Runnable() {
            @Override
            public void run() {
                if (isDetectDisabled()) {
                    return;
                }

                String message = buildEvidenceMessage(intent, stack); //若本次点击合法，message为空
                // An empty message makes checkClick return at once; otherwise the block and allow
                // keys decide what message the evidence keeps for isReportable.
                evidence.checkClick(message);
                // The evidence is stored even when it is not reportable, so it still shows up in
                // windows logged for later starts.
                addEvent(evidence);
            }
        });

        // The 5 s delay lets the down and click-back events of the check's window, up to 5 s after
        // the start time, be queued first.
        ThreadUtil.postDelayed(3, new Runnable() {
            @Override
            public void run() {
                if (isDetectDisabled()) {
                    return;
                }

                //如果该evidence无需上报，不做处理
                if (!evidence.isReportable()) {
                    return;
                }

                //判断是否为疑似自动点击，需要：
                //1. 5秒内需要有action_down和click_back，且1分钟内要有ad_show，最简单的方式是标记
                //2. 将timestamp前1分钟至后10秒内的数据打印出来
                long startTime = evidence.getTimeMillis() - 60 * 1000;
                long clickTime = evidence.getTimeMillis() - 5 * 1000;
                long clickEndTime = evidence.getTimeMillis() + 5 * 1000;
                boolean hasDown = false;
                boolean hasCallBack = false;
                boolean hasShow = false;
                // Only the history still held is scanned, so an ad show pushed out by the
                // 150-entry cap no longer counts.
                for (ClickEvidence event : events) {
                    if (event.getTimeMillis() >= clickTime
                            && event.getTimeMillis() <= clickEndTime) {
                        if (event.getEventType() == typeActionDown) {
                            hasDown = true;
                        } else if (event.getEventType() == typeClickBack) {
                            hasCallBack = true;
                        }
                    }

                    if (event.getEventType() == typeAdShow
                            && event.getTimeMillis() >= startTime
                            && event.getTimeMillis() < evidence.getTimeMillis()) {
                        hasShow = true;
                    }
                }

                // All three are required; if any one is missing, the window is logged.
                if (hasDown && hasCallBack && hasShow) {
                    //正常广告点击，不做处理
                    RunLog.i(tag, "click is normal");
                } else {
                    RunLog.i(tag, "click is not normal: hasDown = " + hasDown + "hasCallBack = " + hasCallBack + " hasShow = " + hasShow);
                    List<ClickEvidence> targetEvents = new ArrayList<>();
                    // The logged window runs from 60 s before to 10 s after the start, but only
                    // events already in the history are included.
                    long targetStartTime = evidence.getTimeMillis() - 60 * 1000;
                    long targetEndTime = evidence.getTimeMillis() + 10 * 1000;
                    for (ClickEvidence event : events) {
                        if (event.getTimeMillis() >= targetStartTime
                                && event.getTimeMillis() <= targetEndTime) {
                            targetEvents.add(event);
                        }
                    }
                    // Sorted by timestamp, because evidence is stamped when it is created but
                    // added later by a queued task, so insertion order can differ from time order.
                    Collections.sort(targetEvents, new Comparator<ClickEvidence>() {
                        public int compare(ClickEvidence a, ClickEvidence b) {
                            if (a.getTimeMillis() < b.getTimeMillis()) {
                                return -1;
                            }
                            if (a.getTimeMillis() > b.getTimeMillis()) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    StringBuilder builder = new StringBuilder();
                    for (ClickEvidence event : targetEvents) {
                        builder.append("\n" + event.toString());
                    }

                    StringUtil.printLongText(builder.toString());
                }
            }
        }, 5 * 1000);
    }

    /**
     * Needs an exact class-name match; unknown matches only if it is listed.
     */
    private boolean isTargetActivity(String activityClassName) {
        if (targetActivities == null) {
            targetActivities = new ArrayList<>();
            String activities = RemoteEngine.getInstance().getSdkConfig().getString("sdk_auto_target_list", defaultTargetActivities);
            if (StringUtil.isNotEmpty(activities)) {
                // Entries are split on commas and not trimmed, so a space after a comma would stop
                // that entry from matching.
                targetActivities.addAll(Arrays.asList(activities.split(",")));
            }
        }

        boolean isTarget = false;
        for (String name : targetActivities) {
            if (name.equals(activityClassName)) {
                return true;
            }
        }

        return isTarget;
    }

    /**
     * Tests the raw data string against each prefix; empty data never matches.
     */
    private boolean isTargetScheme(String data) {
        if (targetSchemes == null) {
            targetSchemes = new ArrayList<>();
            String schemes = RemoteEngine.getInstance().getSdkConfig().getString("sdk_auto_target_data_list", defaultTargetSchemes);
            if (StringUtil.isNotEmpty(schemes)) {
                targetSchemes.addAll(Arrays.asList(schemes.split(",")));
            }
        }

        if (StringUtil.isNotEmpty(data)) {
            for (String scheme : targetSchemes) {
                if (data.startsWith(scheme)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 生成包含目标、数据与调用栈的证据信息，白名单内的跳转返回空串
     */
    private String buildEvidenceMessage(Intent intent, Throwable stack) {
        String className = "unknown";
        if (intent.getComponent() != null) {
            className = intent.getComponent().getClassName();
        }

        //白名单内的目标Activity，不判定为自动点击
        if (isTargetActivity(className)) {
            return "";
        }

        String data = ClickEvidence.UNKNOWN_VALUE;
        if (intent.getData() != null) {
            data = intent.getData().toString();
        }

        //白名单内的Scheme，不判定为自动点击
        if (isTargetScheme(data)) {
            return "";
        }

        // The message holds the target, the data and the full printed stack of the Throwable made
        // in checkAutoClick, which ClickEvidence then searches for keys.
        StringBuilder message = new StringBuilder();
        message.append("\ntarget = " + className);
        message.append("\ndata = " + data + "\n");
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(s);
        stack.printStackTrace(ps);
        message.append(s);
        try {
            ps.close();
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return message.toString();
    }

    /**
     * Three gates in order: the local setting, the remote switch sdk_auto_click_detect, which must
     * equal 1 (its default of -1 counts as off), and then the sampling roll. It runs before every
     * add and check, so switching detection off stops both.
     */
    private boolean isDetectDisabled() {
        if (!AdEngine.getSdkSetting().isOpenClickDectiv()) {
            return true;
        }
        boolean disable = RemoteEngine.getInstance().getSdkConfig().getInt("sdk_auto_click_detect", -1) != 1; // 1: 开启，0或其他:关闭，默认关闭
        if (disable) {
            return disable;
        }

        //根据远程配置，进行随机数判断，决定是否执行后续逻辑
        if (rateRoll < 0) {
            // The roll is drawn only after both switches have passed.
            rateRoll = (new Random()).nextInt(100);
        }

        int rate = RemoteEngine.getInstance().getSdkConfig().getInt("sdk_auto_click_rate", 100);
        // Enabled when roll < rate. For example, a rate of 100 (the default) always enables it,
        // a rate of 30 enables rolls 0 through 29 and a rate of 0 never does.
        return rateRoll < rate ? false : true;
    }
}
