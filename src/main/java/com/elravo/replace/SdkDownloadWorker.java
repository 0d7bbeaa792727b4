/*
 * Hides the engine worker behind an SDK type, so retry-interception callbacks need not expose
 * engine classes.
 */
package com.elravo.replace;

import com.uc.browser.download.downloader.impl.DownloadWorker;

/**
 * 引擎 DownloadWorker 的包装，重试拦截回调时传给调用方.
 */
public class SdkDownloadWorker {

    private final DownloadWorker worker;

    public SdkDownloadWorker(DownloadWorker worker) {
        this.worker = worker;
    }
}
