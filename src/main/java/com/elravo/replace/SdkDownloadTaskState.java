/*
 * Gives callers the SDK's view of download states without exposing the engine enum.
 */
package com.elravo.replace;

import com.uc.browser.download.downloader.impl.DownloadState;

/**
 * 下载任务状态，与引擎的 DownloadState 同序同名，加 SDK_DOWNLOAD_ 前缀.
 */
public enum SdkDownloadTaskState {
    SDK_DOWNLOAD_PENDING,
    SDK_DOWNLOAD_STARTED,
    SDK_DOWNLOAD_RECEIVING,
    SDK_DOWNLOAD_SUCCESS,
    SDK_DOWNLOAD_RETRYING,
    SDK_DOWNLOAD_FAILED,
    SDK_DOWNLOAD_TO_PAUSE,
    SDK_DOWNLOAD_PAUSE;

    static SdkDownloadTaskState from(DownloadState state) {
        // Maps by ordinal, so these constants must stay in the same order as DownloadState's.
        return values()[state.ordinal()];
    }
}
