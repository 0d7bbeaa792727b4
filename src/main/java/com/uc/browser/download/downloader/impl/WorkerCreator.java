/*
 * Builds download workers whose URL choice, referer and proxy flags come from a mutable config,
 * and varies that config between retries based on the last HTTP code. updateConfig restores the
 * snapshot saved by its previous call, saves a fresh one, then applies the rolls. So when nothing
 * else saves configs, each call's changes start from the pre-retry baseline rather than stacking.
 */
package com.uc.browser.download.downloader.impl;

import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadLogger;
import com.uc.browser.download.downloader.DownloadRequest;
import com.uc.browser.download.downloader.impl.segment.Segment;
import com.uc.browser.download.downloader.impl.util.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Worker 构造器类
 */
public class WorkerCreator {

    private WorkerConfig config;
    private int lastConfigId;
    private HashMap<Integer, WorkerConfig> savedConfigs = new HashMap<>();

    public WorkerCreator() {
        this.config = new WorkerConfig();
    }

    public DownloadWorker createWorker(final Segment segment,
                                       final DownloadRequest request,
                                       final int maxRetries,
                                       final File file,
                                       final long expectedLength,
                                       final DownloadWorker.WorkerListener listener,
                                       final int rangeEndOffset) {
        String url = request.url;
        // The original URL is used only when the flag is set and one exists; otherwise request.url
        // is kept.
        if (config.useOriginUrl && !TextUtils.isEmpty(request.originalUrl)) {
            DownloadLogger
                .info("[WorkerCreator] replace link to original:" + request.originalUrl + " from:" + request.url);
            url = request.originalUrl;
        }
        DownloadWorker worker = new DownloadWorker(url, segment, request, maxRetries, file, expectedLength, listener);
        worker.setUrlUsed(config.useOriginUrl);
        worker.setAllowReferer(config.useRefer);
        worker.setProxyEnabled(config.useProxy);
        worker.setRangeEndOffset(rangeEndOffset);
        DownloadLogger.info(String.format(Locale.ENGLISH,
                "[ConfigWorker] useOriginUrl: %s, useRefer: %s, useProxy: %s, rangeEndOffset: %d",
                config.useOriginUrl, config.useRefer, config.useProxy, rangeEndOffset));
        return worker;
    }

    public void updateConfig(int httpCode, int retryTimes, int maxTimes) {
        // 还原最近一次使用的配置
        restoreLastConfig();
        // 托管到 Map 中
        saveConfig();
        // 根据状态码调整 Config
        //... roll useOriginUrl
        if (HttpUtils.isRetryableStatus(httpCode) && retryTimes > maxTimes / 3) {
            // With maxTimes 9 the integer threshold is 3, so retry 4 or 5 switches to the original
            // URL and retry 6 switches back.
            config.useOriginUrl = retryTimes % 3 != 0;
        }
        //... roll useProxy
        if (httpCode >= 801 && httpCode <= 823) {
            // The proxy is turned off on retries 1, 4, 7 and so on.
            config.useProxy = retryTimes % 3 != 1;
        }
        //... roll useRefer
        if (isDirectCode(httpCode)) {
            // The referer is sent on odd retry counts and omitted on even ones.
            config.useRefer = retryTimes % 2 != 0;
        }
    }

    private boolean isDirectCode(int code) {
        return code == 606 || HttpUtils.isRetryableStatus(code);
    }

    public int saveConfig() {
        WorkerConfig saving = config.copy();
        int id = ++lastConfigId;
        savedConfigs.put(id, saving);
        return id;
    }

    public void restoreLastConfig() {
        restoreConfig(lastConfigId);
    }

    public void restoreConfig(int id) {
        // Removal means each snapshot can be restored once; an unknown id leaves the current
        // config untouched.
        WorkerConfig saved = savedConfigs.remove(id);
        if (saved != null) {
            config = saved;
        }
    }
}
