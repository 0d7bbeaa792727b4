/*
 * Mutable description of one download task: source URL and headers, target name and directory,
 * method and body, how an existing file is handled, and retry, worker and timeout settings. Apart
 * from retryCount, every field is public and read or written directly.
 */
package com.uc.browser.download.downloader;

import com.uc.browser.download.downloader.impl.StringMapper;
import com.uc.browser.download.downloader.impl.RetryHandler;
import com.uc.browser.download.downloader.impl.connection.ConnectionTypes;
import com.uc.browser.download.downloader.impl.segment.SegmentRecordFile;

import java.util.HashMap;

public class DownloadRequest {

    public enum FileExistMode {
        REUSE,
        STOP_CREATE,
        RECREATE,
        RENAME
    }

    public int flags;
    public int status = 0;

    public String url;
    public String name;
    public String fileName;
    public String directory;

    public StringMapper mapper;

    public String headers;
    /**
     * Starts as an empty map, so callers can add headers without a null check.
     */
    public HashMap<String, String> extraHeaders = new HashMap<>();

    public long contentLength;
    public int priority;
    public byte[] postData;

    public RetryHandler retryHandler;

    public SegmentRecordFile.RecordSource recordSource; // 记录

    public FileExistMode fileExistMode = FileExistMode.REUSE; // 如何处理文件已存在的情况

    public ConnectionTypes.RequestMethod method = ConnectionTypes.RequestMethod.GET; // 请求方式

    private int retryCount = 3; // 尝试重试次数

    public int connectionCount = -1; // 连接数量

    public int workerRetries = -1; // Worker 重试次数，小于 0 用默认值
    public String originalUrl; // 原始地址
    public String redirectUrl; // 重定向地址
    public boolean cookieEnabled;
    public int connectTimeout; // 毫秒，不大于 0 用默认值
    public int readTimeout;

    public int getMaxWorkers() {
        // A non-positive connection count gives the task's default of 3 workers.
        return connectionCount > 0 ? connectionCount : 3;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public int getRetryCount() {
        // A non-positive count is replaced by 3 and written back: setRetryCount(0) then
        // getRetryCount() returns 3 and leaves the field at 3.
        if(retryCount <= 0) {
            retryCount = 3;
        }
        return retryCount;
    }

    /**
     * Only url, headers and name are set; the rest keep their declared defaults, such as GET,
     * REUSE, three retries and a connectionCount of -1.
     */
    public DownloadRequest(String url, String headers, String name) {
        this.url = url;
        this.headers = headers;
        this.name = name;
    }

}
