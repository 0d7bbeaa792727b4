package com.elravo.sdk.business.download;

import com.elravo.api.DownloadApkInfo;
import com.elravo.api.IFetchDownloadApkInfoCallback;

/**
 * Holds the app info a network gave for its download ad.
 */
public class ApkInfoFetcher {

    private final DownloadApkInfo apkInfo;

    public ApkInfoFetcher(DownloadApkInfo apkInfo) {
        this.apkInfo = apkInfo;
    }

    /**
     * Calls back at once on the caller's thread with the info given at construction, null
     * included.
     */
    public void fetchApkInfo(IFetchDownloadApkInfoCallback callback) {
        callback.onFinish(apkInfo);
    }

    public DownloadApkInfo getApkInfo() {
        return apkInfo;
    }
}
