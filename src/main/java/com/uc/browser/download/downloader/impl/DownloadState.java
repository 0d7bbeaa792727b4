/*
 * Defines the download task lifecycle and a table of legal state changes keyed by target state.
 * canTransfer checks a proposed change against that table and logs a warning when it refuses it.
 * isActive and isTransferring both treat STARTED, RECEIVING and RETRYING as running states.
 */
package com.uc.browser.download.downloader.impl;

import com.uc.browser.download.downloader.DownloadLogger;

import java.util.HashMap;

/**
 * <em> 任务状态 </em>
 *
 */
public enum DownloadState {
    /**
     * 资源等待准备. <br>
     */
    PENDING,
    /**
     * 资源初始化. <br>
     */
    STARTED,
    /**
     * 资源下载中. <br>
     */
    RECEIVING,
    /**
     * 资源下载完成. <br>
     */
    SUCCESS,
    /**
     * 重试. <br>
     */
    RETRYING,
    /**
     * 下载失败. <br>
     */
    FAILED,
    /**
     * 任务即将暂停. <br>
     */
    TO_PAUSE,
    /**
     * 任务暂停. <br>
     */
    PAUSE;

    /**
     * 目标状态 -> 允许的来源状态；空数组表示可从任意状态转入. <br>
     */
    public static final HashMap<DownloadState, DownloadState[]> TRANSITIONS;

    static {
        // Each entry lists the states a task may come from; PENDING's empty array means a task can
        // be sent back to PENDING from any state, even SUCCESS or FAILED.
        TRANSITIONS = new HashMap<DownloadState, DownloadState[]>();
        TRANSITIONS.put(PENDING, new DownloadState[] {});
        TRANSITIONS.put(STARTED, new DownloadState[] { PENDING });
        TRANSITIONS.put(RECEIVING, new DownloadState[] { STARTED, RETRYING });
        TRANSITIONS.put(SUCCESS, new DownloadState[] { RECEIVING });
        TRANSITIONS.put(RETRYING, new DownloadState[] { STARTED, RECEIVING,RETRYING });
        TRANSITIONS.put(FAILED, new DownloadState[] { PENDING, STARTED, RECEIVING, RETRYING });
        TRANSITIONS.put(TO_PAUSE, new DownloadState[] { PENDING, STARTED, RECEIVING, RETRYING });
        TRANSITIONS.put(PAUSE, new DownloadState[] { TO_PAUSE, PENDING, STARTED, RECEIVING, RETRYING });
    }

    /**
     * judge if state can transfer.
     *
     * @param oldState
     *            : state before transfer.
     * @param newState
     *            : state after transfer.
     * @return true state should be changed.
     */
    public static boolean canTransfer(DownloadState oldState, DownloadState newState) {
        // Every constant has an entry, so the lookup yields null, and the length check throws,
        // only when newState is null.
        DownloadState[] states = TRANSITIONS.get(newState);
        if (states.length == 0) {
            return true;
        }

        // The sources are scanned in turn: RETRYING to RECEIVING passes, while PAUSE to RECEIVING
        // falls through to the warning and returns false.
        for (DownloadState state : states) {
            if (state == oldState) {
                return true;
            }
        }
        DownloadLogger.warn("can not transfer state from:" + oldState + " to:" + newState);
        return false;
    }

    public static boolean isActive(DownloadState state) {
        return (state == STARTED || state == RECEIVING || state == RETRYING);
    }

    public static boolean isTransferring(DownloadState state) {
        return (state == STARTED || state == RECEIVING || state == RETRYING);
    }
}
