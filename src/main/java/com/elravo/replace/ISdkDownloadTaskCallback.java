/*
 * Receives the lifecycle events of one SDK download task: a file already at the target, then
 * start, pause, resume, redirect, response, retries, segment and speed changes, and finally
 * success or failure. SdkDownloadTask implements the engine's listener and forwards each event
 * here, passing itself as the task, so one implementation can follow many tasks by their ids.
 */
package com.elravo.replace;

import java.util.HashMap;

/**
 * SDK 下载任务回调：与下载引擎的 DownloadTask.TaskListener 一一对应，另加 onTaskRemoved.
 */
public interface ISdkDownloadTaskCallback {

    /**
     * Gets the creation info rather than a task, because SdkDownloadTask passes its
     * SdkCreateTaskInfo when the engine reports that the target file exists.
     */
    void onTargetFileExist(SdkCreateTaskInfo taskInfo);

    void onDownloadTaskStarted(SdkDownloadTask task);

    void onDownloadTaskPause(SdkDownloadTask task);

    void onDownloadTaskResume(SdkDownloadTask task);

    void onDownloadTaskRedirect(SdkDownloadTask task, String url);

    void onDownloadTaskResponse(SdkDownloadTask task, boolean rangeHeaderExist, int respCode, HashMap<String, String> respHeader);

    void onDownloadTaskRetry(SdkDownloadTask task, int retryCount);

    // Worker 重试前回调，返回 true 则不重试
    boolean onInterceptDownloadWorkerRetry(SdkDownloadTask task, SdkDownloadWorker worker, int errorCode);

    void onDownloadTaskUpdateSegmentType(SdkDownloadTask task, int segmentType);

    void onDownloadTaskSpeedChanged(SdkDownloadTask task, int speed);

    void onDownloadTaskSuccess(SdkDownloadTask task);

    void onDownloadTaskFailed(SdkDownloadTask task);

    void onTaskRemoved(SdkDownloadTask task);
}
