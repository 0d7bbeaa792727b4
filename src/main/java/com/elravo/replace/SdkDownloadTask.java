/*
 * Wraps one engine download task and relays each engine listener event to an
 * ISdkDownloadTaskCallback, passing itself as the task. The constructor builds the engine request
 * from SdkCreateTaskInfo, but the file is saved under its name plus TEMP_SUFFIX.
 * onDownloadTaskSuccess renames that file to the plain name before it reports success. Callers
 * drive the task through start and pause, and read progress, speed and state from the engine task
 * through the getters.
 */
package com.elravo.replace;

import com.uc.browser.download.downloader.DownloadRequest;
import com.uc.browser.download.downloader.impl.DownloadState;
import com.uc.browser.download.downloader.impl.DownloadTask;
import com.uc.browser.download.downloader.impl.DownloadWorker;
import com.uc.browser.download.downloader.impl.SpeedMeter;

import java.io.File;
import java.util.HashMap;

/**
 * SDK 下载任务：包装引擎的 DownloadTask，把引擎回调转给 ISdkDownloadTaskCallback.
 * 下载中的文件名带 4 个字符的临时后缀，成功后改名去掉后缀.
 */
public class SdkDownloadTask implements DownloadTask.TaskListener {

    /**
     * The rename strips TEMP_SUFFIX.length() characters from the end of the path, so the suffix
     * can change here without touching onDownloadTaskSuccess.
     */
    public static final String TEMP_SUFFIX = ".tmp";

    private final SdkCreateTaskInfo taskInfo;
    private final ISdkDownloadTaskCallback callback;
    private final DownloadTask task;

    public SdkDownloadTask(int taskId, SdkCreateTaskInfo taskInfo, ISdkDownloadTaskCallback callback) {
        this.taskInfo = taskInfo;
        this.callback = callback;
        // The name passed here is replaced two lines down, so the engine writes to the temporary
        // name.
        DownloadRequest request = new DownloadRequest(taskInfo.url, null, taskInfo.fileName);
        request.directory = taskInfo.dirc;
        // Example: fileName app.apk is saved as app.apk.tmp until the download succeeds.
        request.fileName = taskInfo.fileName + TEMP_SUFFIX;
        // Headers are copied at construction, so headers added to taskInfo.headers later are not
        // sent.
        request.extraHeaders.putAll(taskInfo.headers);
        // The engine task reports to this object, which is why each override below maps straight
        // to the SDK callback.
        task = new DownloadTask(request, this);
        task.setTaskId(taskId);
    }

    /**
     * 在主线程调用. 暂停或失败的任务先回到 PENDING 再启动，断点从记录文件续传.
     */
    public boolean start() {
        DownloadState state = task.getState();
        // Paused or failed tasks go back to PENDING before start. Tasks in any other state go to
        // task.start() unchanged, and its result is returned as is.
        if (state == DownloadState.PAUSE || state == DownloadState.FAILED) {
            task.transferToState(DownloadState.PENDING);
        }
        return task.start();
    }

    public boolean pause() {
        return task.pause();
    }

    public int getTaskId() {
        return task.getTaskId();
    }

    /**
     * Returns the temporary name that ends in TEMP_SUFFIX, not taskInfo.fileName, because it reads
     * the engine request.
     */
    public String getUCTaskInfoFileName() {
        return task.getRequest().fileName;
    }

    public String getUCTaskInfoDirc() {
        return task.getRequest().directory;
    }

    public SdkDownloadTaskState getSdkDownloadState() {
        // The state is mapped by enum position through SdkDownloadTaskState.from.
        return SdkDownloadTaskState.from(task.getState());
    }

    public long getTotalSize() {
        return task.getTotalLength();
    }

    public long getCurSize() {
        return task.getDownloadedLength();
    }

    public int getSpeedCalculatorAverageSpeed() {
        SpeedMeter meter = task.getSpeedMonitor();
        // Reports 0 while the engine has no speed meter.
        return meter == null ? 0 : meter.getAverageSpeed();
    }

    @Override
    public void onDownloadTaskResponse(DownloadTask t, boolean isCreated, int httpStatusCode, HashMap<String, String> headers) {
        callback.onDownloadTaskResponse(this, isCreated, httpStatusCode, headers);
    }

    @Override
    public void onDownloadTaskSpeedChanged(DownloadTask t, int speed) {
        callback.onDownloadTaskSpeedChanged(this, speed);
    }

    @Override
    public void onDownloadTaskStarted(DownloadTask t) {
        callback.onDownloadTaskStarted(this);
    }

    @Override
    public void onDownloadTaskRedirect(DownloadTask t, String targetUrl) {
        callback.onDownloadTaskRedirect(this, targetUrl);
    }

    @Override
    public void onTargetFileExist(DownloadRequest requestInfo) {
        // The engine passes its own request, but the callback receives the original
        // SdkCreateTaskInfo, whose fileName has no temporary suffix.
        callback.onTargetFileExist(taskInfo);
    }

    @Override
    public void onDownloadTaskFailed(DownloadTask t) {
        callback.onDownloadTaskFailed(this);
    }

    @Override
    public void onDownloadTaskPause(DownloadTask t) {
        callback.onDownloadTaskPause(this);
    }

    @Override
    public void onDownloadTaskSuccess(DownloadTask t) {
        // 去掉临时后缀，得到最终文件
        File temp = new File(getUCTaskInfoDirc(), getUCTaskInfoFileName());
        // Example: directory /d and name a.apk.tmp give the path /d/a.apk.tmp, and cutting four
        // characters gives /d/a.apk.
        String path = temp.getPath();
        temp.renameTo(new File(path.substring(0, path.length() - TEMP_SUFFIX.length())));
        // Success is reported only after the rename, so listeners look for the file under its
        // final name.
        callback.onDownloadTaskSuccess(this);
    }

    @Override
    public void onDownloadTaskRetry(DownloadTask t, int retryCount) {
        callback.onDownloadTaskRetry(this, retryCount);
    }

    @Override
    public void onDownloadTaskResume(DownloadTask t) {
        callback.onDownloadTaskResume(this);
    }

    @Override
    public void onDownloadTaskUpdateSegmentType(DownloadTask t, int segmentType) {
        callback.onDownloadTaskUpdateSegmentType(this, segmentType);
    }

    @Override
    public boolean onInterceptDownloadWorkerRetry(DownloadTask t, DownloadWorker worker, int errorCode) {
        // Each call wraps the engine worker in a new SdkDownloadWorker. A true result goes back to
        // the engine and stops that worker's retry.
        return callback.onInterceptDownloadWorkerRetry(this, new SdkDownloadWorker(worker), errorCode);
    }
}
