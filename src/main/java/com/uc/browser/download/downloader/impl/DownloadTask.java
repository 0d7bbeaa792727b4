/*
 * Downloads one HTTP resource into a local file by splitting it into segments from a
 * SegmentManager, each fetched by its own DownloadWorker on the TaskExecutor. start() runs prepare
 * and checkTargetFile, then startInner loads the saved segment record and startNewWorkers spawns
 * workers until the manager returns no more segments. Workers report back through the
 * WorkerListener callbacks, which update the shared segmentManager counters, the workers list and
 * activeSegmentCount. From these the callbacks decide whether to spawn more workers, retry a
 * worker, retry the whole task, pause, succeed or fail. Every state change goes through
 * transferToState, and every listener event is posted to the handler.
 */
package com.uc.browser.download.downloader.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadEngine;
import com.uc.browser.download.downloader.DownloadLogger;
import com.uc.browser.download.downloader.DownloadRequest;
import com.uc.browser.download.downloader.impl.segment.Segment;
import com.uc.browser.download.downloader.impl.segment.SegmentChecks;
import com.uc.browser.download.downloader.impl.segment.SegmentManager;
import com.uc.browser.download.downloader.impl.segment.SegmentRecordReader;
import com.uc.browser.download.downloader.impl.util.HttpUtils;
import com.uc.browser.download.downloader.impl.util.NetworkUtils;
import com.uc.browser.download.downloader.impl.util.TaskExecutor;
import com.uc.browser.download.downloader.impl.buffer.BufferPool;
import com.uc.browser.download.downloader.impl.buffer.DataBuffer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as both the workers' callback target and the speed meter's listener, so progress, errors
 * and speed samples for all segments meet in this one object.
 */
public class DownloadTask implements DownloadWorker.WorkerListener, SpeedMeter.SpeedListener {

    private int taskId;

    private DownloadRequest request;

    /**
     * Zero means no error recorded. setErrorInfo keeps the first non-zero code unless told to
     * overwrite.
     */
    private int errorCode = 0;
    private String errorMsg;

    /**
     * Assigned only inside transferToState, which checks each move with DownloadState.canTransfer.
     */
    private DownloadState state = DownloadState.PENDING;

    private File targetFile;
    private SegmentManager segmentManager;

    // params
    private boolean retryEnabled = true;
    /**
     * Applied to the RetryHandler that prepare creates, or pushed into an existing one by
     * setMaxRetry.
     */
    private int maxRetry = 3;
    /**
     * Taken from the request if it has one. Otherwise it is created only when retries are enabled,
     * so it can stay null and handleTaskFailed then fails at once.
     */
    private RetryHandler retryPolicy;
    // Url 预期返回的 Content Range 长度和实际范围长度之差
    private int rangeAdjust = -1;

    /**
     * Its config is changed by updateConfig before each task retry and restored by
     * restoreLastConfig on final failure, so later workers are built with the adjusted settings.
     */
    private WorkerCreator workerFactory = new WorkerCreator();
    /**
     * Filled from the first response, or from a failing worker if no headers were saved yet. The
     * same map is returned to callers by getResponseHeaders.
     */
    private HashMap<String, String> responseHeaders = new HashMap();
    /**
     * Live workers only. removeWorker and stopWorkers drop entries at once, and the list size is
     * what startNewWorkers compares with maxWorkers.
     */
    private List<DownloadWorker> workers = new ArrayList<>(5);
    /**
     * Incremented per started worker and decremented only in onCanceled, so it can stay above
     * workers.size() after workers are dropped from the list. Reaching zero triggers the pause or
     * finish decision.
     */
    private int activeSegmentCount = 0;

    private int maxWorkers = 3;

    /**
     * Defaults to the main looper in prepare. All listener notifications and speed updates are
     * posted here.
     */
    private Handler handler;
    private TaskListener listener;
    /**
     * Pending delayed task retry. It clears itself when it runs, and pause removes it from the
     * executor.
     */
    private Runnable retryRunnable;
    /**
     * When true, startInner keeps a loaded record whose segment type is not 1 and switches it to
     * type 1 instead of resetting it.
     */
    private boolean forcePartial = false;
    /**
     * HTTP status of the last worker that reported an error.
     */
    private int connErrorCode;
    private SpeedUpdater speedUpdater = new SpeedUpdater();

    /**
     * Rejects null arguments with a NullPointerException. The segment strategy comes from
     * request.flags and the worker limit from the request.
     */
    public DownloadTask (DownloadRequest request, TaskListener listener) {
        if (request == null || listener == null) {
            throw new NullPointerException("arguments error");
        }

        this.listener = listener;
        this.request = request;
        segmentManager = new SegmentManager();
        segmentManager.setStrategyType(request.flags);
        maxWorkers = request.getMaxWorkers();
    }

    public WorkerCreator getWorkerFactory() {
        return workerFactory;
    }

    public HashMap<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public DownloadRequest getRequest() {
        return request;
    }

    public int getErrorCode () {
        return errorCode;
    }

    public String getErrorMsg () {
        return errorMsg;
    }

    public DownloadState getState() {
        return state;
    }

    public long getDownloadedLength() {
        return segmentManager.getWroteLength();
    }

    public long getTotalLength() {
        return segmentManager.getContentLength();
    }

    /**
     * Reports 0 when no retry policy exists yet, for example before start or with retries
     * disabled.
     */
    public int getCurrentRetryCount() {
        return (retryPolicy == null) ? 0 : retryPolicy.getRetryCount();
    }

    public void setHandler (Handler handler) {
        this.handler = handler;
    }

    public void setRetryEnabled (boolean enable) {
        retryEnabled = enable;
    }

    public void setForcePartial(boolean forcePartial) {
        this.forcePartial = forcePartial;
    }

    /**
     * When the state is active, a higher limit spawns workers at once. A lower limit stops no
     * running worker; it only prevents new ones until the list shrinks below it.
     */
    public void setMaxWorkers(int workerNum) {
        maxWorkers = workerNum;
        startNewWorkers();
    }


    // 设置最大重试次数
    public void setMaxRetry (int count) {
        // Also updates a live policy so the new limit applies to retries already being counted.
        // Without one, prepare uses this value later.
        maxRetry = count;
        if (retryPolicy != null) {
            retryPolicy.setMaxRetries(count);
        }
    }

    /**
     * Returns false and leaves the state unchanged when the move is not allowed. Callers rely on
     * this to skip notifications, for example success is posted only when the move to SUCCESS
     * actually happens.
     */
    public boolean transferToState(DownloadState state) {
        if (DownloadState.canTransfer(this.state, state)) {
            log("transferToState", "from :" + this.state + " to:" + state);

            this.state = state;
            return true;
        } else {
            // 状态错误，不允许状态转换
            log("transferToState", "failed from:" + this.state + " to:" + state);
            return false;
        }
    }

    /**
     * Unless update is true, only the first error sticks. If code 606 is already stored, a later
     * worker error with update false is logged but ignored. onFileIoError passes true to overwrite
     * it.
     */
    private void setErrorInfo(int errCode, String errMsg, boolean update) {
        log("setErrorInfo", "code:" + errCode + " msg:" + errMsg + " force:" + update);
        if (update || errorCode == 0) {
            errorCode = errCode;
            errorMsg = errMsg;
        }
    }

    private void clearErrorInfo() {
        errorCode = 0;
        // Resets the message to an empty string, not null.
        errorMsg = "";
    }

    /**
     * The do/while(false) lets the URL check break out to the shared return false; no other check
     * here fails. The remaining steps only fill defaults the rest of the task needs: record
     * reader, handler and retry policy.
     */
    private boolean prepare() {
        do {
            if (!HttpUtils.isNetworkUrl(request.url)) {
                setErrorInfo(803, "invalid url:" + request.url, false);
                break;
            }

            if (request.recordSource == null) {
                // The record path is derived from directory and fileName. The RENAME branch of
                // checkTargetFile replaces this reader when the name changes.
                request.recordSource = new SegmentRecordReader(SegmentManager.getConfigFilePath(request.directory, request.fileName));
            }

            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            retryPolicy = request.retryHandler;
            if (retryPolicy == null && retryEnabled) {
                retryPolicy = new RetryHandler();
                retryPolicy.setMaxRetries(maxRetry);
            }
            return true;
        } while (false);
        return false;
    }

    /**
     * The move to STARTED comes first, so a second start in a state that cannot move to STARTED
     * returns false. prepare must run before checkTargetFile because the RECREATE branch reads
     * request.recordSource, which prepare may create.
     */
    public boolean start() {
        log("start", "");
        if (!transferToState(DownloadState.STARTED)) {
            return false;
        }

        if (!prepare() || !checkTargetFile())  {
            // Error info set by the failing step stays in place. The STOP_CREATE path sets no
            // error code and only notifies onTargetFileExist.
            transferToState(DownloadState.FAILED);
            return false;
        }

        startInner();
        return true;
    }

    // 检查目标文件：不存在则创建，已存在则按 fileExistMode 处理
    private boolean checkTargetFile () {
        if (TextUtils.isEmpty(request.fileName) || TextUtils.isEmpty(request.directory) ) {
            setErrorInfo(707, "checkFile:" +
                    request.fileName + " dir:" + request.directory, false);
            return false;
        }

        targetFile = new File(request.directory, request.fileName);
        // A file that did not exist is created empty and accepted right away, so fileExistMode
        // applies only to files that were already there.
        if (!targetFile.exists()) {
            try {
                targetFile.getParentFile().mkdirs();
                targetFile.createNewFile();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                setErrorInfo(703,
                        "checkFile crt new fail:" + e.getMessage() + " path:" + targetFile.getPath(), false);
                targetFile = null;
                return false;
            }
        }

        // An existing directory at the target path is rejected with the same code as a missing
        // name or directory.
        if (targetFile.isDirectory()) {
            setErrorInfo(707, "checkFile targetFile isDir:" + targetFile.getPath(), false);
            return false;
        }


        DownloadRequest.FileExistMode mode = request.fileExistMode;

        log("checkFile", "mode:" + mode);

        // STOP_CREATE aborts the start and reports the existing file to the listener instead of
        // touching it.
        if (mode == DownloadRequest.FileExistMode.STOP_CREATE) {
            notifyTargetFileExist();
            return false;
        } else if (mode == DownloadRequest.FileExistMode.RECREATE) {
            // RECREATE deletes the existing file and then its segment record file if one exists.
            // Failing to delete either aborts with 708. Any mode not handled by these branches
            // keeps both files as they are.
            if (!targetFile.delete()) {
                setErrorInfo(708,
                        "checkFile recrt del fail:" + targetFile.getPath(), false);
                return false;
            }

            File recordFile = new File(request.recordSource.getPath());
            if (recordFile.exists()) {
                if (!recordFile.delete()) {
                    setErrorInfo(708,
                            "checkFile recrt del fail:" + recordFile.getPath(), false);
                    return false;
                }
            }
        } else if (mode == DownloadRequest.FileExistMode.RENAME) {
            StringMapper stringMapper = request.mapper;
            // Falls back to a UniqueFileNameMapper when the request supplies no mapper.
            if (stringMapper == null) {
                stringMapper = new UniqueFileNameMapper();
            }

            // RENAME changes fileName, and targetFile and the record follow it to the new file.
            request.fileName = stringMapper.map(request.directory, request.fileName);
            targetFile = new File(request.directory, request.fileName);
            request.recordSource = new SegmentRecordReader(SegmentManager.getConfigFilePath(request.directory, request.fileName));
        }
        return true;
    }

    /**
     * Runs on the first start and again on every task retry. Each run builds a new speed meter, so
     * speed starts from zero. It also clears error info, so a retried task reports only errors
     * from the new attempt.
     */
    private void startInner() {
        log("startInner", "url:" + request.url + " file:" + request.fileName);

        clearErrorInfo();
        speedMonitor = new SpeedMeterImpl();
        speedMonitor.setSpeedListener(this);

        segmentManager.init(request.recordSource, request.directory, request.fileName);
        // A record with segment type 1 is kept as loaded. Any other type is either forced to 1 or
        // reset.
        if (segmentManager.getSegmentType() != 1) {
            if (forcePartial) {
                log("startInner", "set force partial");
                segmentManager.setSegmentType(1);
            } else {
                // 将原文件和断点配置清除
                log("startInner", "reset segment info");
                segmentManager.reset();
            }
        }

        startNewWorkers();
    }

    /**
     * Spawns nothing unless the state is active. Otherwise it asks segmentManager for one segment
     * per missing worker, passing the current count, limit and speed. With maxWorkers 3 and one
     * worker running, it makes up to two more and stops early when nextSegment returns null.
     */
    private void startNewWorkers() {
        if (!DownloadState.isActive(state)) {
            log("startNewWorkers", "state illegal:" + state);
            return;
        }

        int speed = speedMonitor.getSpeed();
        int maxCount = maxWorkers;

        log("startNewWorkers", "maxCount:"+maxCount+" currentCount:"+workers.size()
                +" speed:"+speed+" current segmentType:"+segmentManager.getSegmentType());

        while (workers.size() < maxCount) {
            Segment segment = segmentManager.nextSegment(workers.size(), maxCount, speed);
            if (segment == null) {
                break;
            }

            createAndStartWorker(segment);
        }
    }

    /**
     * Expected length is the request's contentLength when positive, otherwise the manager's.
     * rangeAdjust is passed only when positive, so both unknown (-1) and 0 pass 0. The dispatcher
     * is linked to the worker after creation because the factory needs the dispatcher first.
     */
    private void createAndStartWorker (Segment segment) {
        MainThreadDispatcher dispatcher = new MainThreadDispatcher(this);
        final long expect = (request.contentLength > 0) ? request.contentLength : segmentManager.getContentLength();
        // The request's workerRetries wins when non-negative. Otherwise a worker gets 3 retries,
        // raised to 10 in onDataReceived once its segment starts receiving.
        final int workerRetries = getWorkerRetryCount(3);
        final DownloadWorker worker = workerFactory.createWorker(segment, request, workerRetries, targetFile, expect, dispatcher,
                (rangeAdjust > 0 ? rangeAdjust : 0));
        dispatcher.setWorker(worker);
        workers.add(worker);

        log("createAndStartWorker", segment + " url:" + worker.getUrl() + " workerRetryCount:" + workerRetries
        + " redirectUrl:" + request.redirectUrl + " cur worker Size:" + workers.size());

        // Counted before the asynchronous start, so the decrement in onCanceled always has a
        // matching increment.
        activeSegmentCount ++;
        // worker.start runs on the TaskExecutor, off the calling thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                worker.start();
            }
        });
    }

    /**
     * Only checks that TO_PAUSE is reachable, without moving there yet. With no active segments it
     * goes straight to PAUSE. Otherwise it enters TO_PAUSE and cancels the workers, and onCanceled
     * completes the pause when the last active segment reports.
     */
    public boolean pause() {
        log("pause", null);
        if (!DownloadState.canTransfer(state, DownloadState.TO_PAUSE)) {
            log("pause", "state invalid:" + state);
            return  false;
        }

        cancelRetryTask();

        // speedMonitor is created in startInner.
        speedMonitor.reset();

        if (activeSegmentCount == 0) {
            // 没有活动的保存线程，直接暂停
            log("pause", "no act seg, pause now");
            switchToPause();
            return true;
        }

        transferToState(DownloadState.TO_PAUSE);

        log("pause", "TO_PAUSE worker count:" + workers.size());

        stopWorkers();
        return true;
    }

    private void cancelRetryTask() {
        if (retryRunnable != null) {
            TaskExecutor.getInstance().removeCallbacks(retryRunnable);
        }
    }

    private void switchToPause() {
        log("switchToPause", null);
        transferToState(DownloadState.PAUSE);
        // Saves the record with partial data allowed, so a later start can pick up where this
        // pause left it.
        setSegmentAllowPartial(true);
        notifyTaskPause();
    }

    /**
     * Must run on the main looper thread, as the assertion checks. Each worker is cancelled and
     * the list cleared at once, while activeSegmentCount drops only as onCanceled callbacks
     * arrive.
     */
    private void stopWorkers() {
        DownloadLogger.assertOnMainThread(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId());

        log("stopWorkers", " count:" + workers.size());
        for (DownloadWorker worker :
                workers) {
            worker.cancel();
        }

        workers.clear();
    }

    private void updateSegmentType(boolean isPartial) {
        // SegmentChecks.isFirstOrForced decides whether the change is allowed. A partial response
        // sets type 1, anything else sets type 3, and the listener is told the new type.
        if (!SegmentChecks.isFirstOrForced(segmentManager.getSegmentType(), isPartial)) {
            return;
        }

        segmentManager.setSegmentType(isPartial ? 1 : 3);
        DownloadLogger.debug("SegmentTypeChanged, partital: " + isPartial);
        notifyTaskSegmentTypeUpdate(segmentManager.getSegmentType());
    }


    /**
     * doCheck is false when segmentManager already reports the download complete, and true when
     * the last active worker ends. With a known length of 1000 and 900 bytes written, the check
     * fails with 607, or with 606 when no progress was counted. With an unknown length, only
     * segment success is checked.
     */
    private void handleTaskFinished(boolean doCheck) {
        boolean finished = true;
        if (doCheck) {
            boolean checked = segmentManager.isAllSegmentSuccess();
            finished = checked;

            // 若期望长度已知，验证下载结果才有意义
            if (checked && segmentManager.getContentLength() > 0) {
                checked = (segmentManager.getWroteLength() == segmentManager.getContentLength());

                log("handleTaskFinished", "size matched:" + checked + " expect:"
                        + segmentManager.getContentLength()+ " current:" + segmentManager.getWroteLength());

                if (!checked) {
                    setErrorInfo( (segmentManager.getProgressLength() == 0) ?
                            606 :
                            607,
                            "hanTskFin wlen:" + segmentManager.getWroteLength() + " clen:"
                                    + segmentManager.getContentLength(), false);
                    finished = false;
                }
            }
        }

        log("handleTaskFinished", "Task SUCCESS :" + finished);

        if (finished) {
            // Called on success: the record is no longer needed, and a leftover "complete" record would
            // make the next start hang.
            segmentManager.closeRecord();

            speedMonitor.reset();
            // A repeated call from a state that cannot move to SUCCESS posts nothing.
            if (transferToState(DownloadState.SUCCESS)) {
                notifyTaskSuccess();
            }
        } else {
            // Passes the stored errorCode, which can still be 0 if nothing recorded an error.
            handleTaskFailed(errorCode);
        }
    }

    /**
     * Must run on the main looper thread. The worker is cancelled before leaving the list, and
     * tryStartNew lets a finished or rejected worker be replaced by one for the next segment.
     */
    private void removeWorker(DownloadWorker worker, boolean tryStartNew) {
        DownloadLogger.assertOnMainThread(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId());

        log("rmeoveWorker", "worker:" +worker + " startNew:" + tryStartNew);

        worker.cancel();
        workers.remove(worker);
        if (tryStartNew)  {
            startNewWorkers();
        }
    }

    // * 当Task失败时，无论原因，都可通过相同的重试方法
    private void handleTaskFailed (int errorCode) {
        // Task retries are considered only when enabled, a policy exists and segmentManager
        // reports a single segment. shouldRetry returns -1 to give up, or otherwise the delay in
        // milliseconds passed to doTaskRetry.
        log("handleTaskFailed", "errCode: " + errorCode);

        speedMonitor.reset();

        int retry = -1;
        if (retryEnabled && retryPolicy != null && segmentManager.isSingleSegment()) {
            retry = retryPolicy.shouldRetry(errorCode);
        }

        log("handleTaskFailed", "should retry:" + retry);

        if (retry == -1) {
            // On final failure the factory's config is restored and the record saved with partial
            // data allowed before FAILED is posted.
            workerFactory.restoreLastConfig();
            setSegmentAllowPartial(true);
            if (transferToState(DownloadState.FAILED)) {
                notifyTaskFailed();
            }
        } else {
            doTaskRetry(errorCode, retry);
        }
    }


    private void doTaskRetry (final int errorCode, long delayTime) {
        // The listener is told about the retry at once, while the restart waits for the delay on
        // the TaskExecutor. If pause or another state change happens first, the move to RETRYING
        // fails and the runnable stops. Otherwise the factory config is updated from the error and
        // counts, and startInner runs again.
        log("doTaskRetry", "currentCount:" + retryPolicy.getRetryCount() + " will retry in " + delayTime + " mills");

        retryRunnable = new Runnable() {
            @Override
            public void run() {
                retryRunnable = null;
                if (!transferToState(DownloadState.RETRYING)) {
                    log("doTaskRetry", "already stopped");
                    return;
                }

                workerFactory.updateConfig(errorCode, retryPolicy.getRetryCount(), retryPolicy.getMaxRetries());
                log("doTaskRetry", "startInner");
                startInner();
            }
        };

        TaskExecutor.getInstance().postDelayed(retryRunnable, delayTime);
        notifyTaskRetry();
    }


    /**
     * onProgress passes false after every write and pause or final failure pass true. The flag is
     * stored with the record through saveRecord.
     */
    private void setSegmentAllowPartial(boolean allowPartial) {
        segmentManager.saveRecord(allowPartial);
    }

    // 当该任务的第一个下载线程收到响应，须做一些初始化操作
    @Override
    public void onResponse(DownloadWorker worker, int statusCode, long mediaLen, long contentRangeLen, HashMap<String, String> headers) {
        // A response counts as first while no progress bytes exist, so every worker answering
        // before any data arrives goes through handleFirstResponse. Later responses only refine
        // the segment type and fill an unknown content length.
        log("onWorkerHttpResp", "state:" + state + " worker:"+worker+" statusCode:"+statusCode+" contentLength:"+mediaLen+" contentRangeLen:"+contentRangeLen);

        boolean firstResponse = (segmentManager.getProgressLength() == 0);

        if (firstResponse) {
            handleFirstResponse(worker, statusCode, mediaLen, contentRangeLen, headers);
        } else {
            updateSegmentType(contentRangeLen > 0);

            // 若 contentLen 未知，则更新
            checkContentLengthUpdated(statusCode, contentRangeLen);
        }

        HttpUtils.ContentRange contentRange = null;
        // 若请求了 Ranged 资源，解析响应中的 Content-Range
        if (worker.getSegment().isResumable() && mediaLen > 0
                && (contentRange = HttpUtils.parseContentRange(HttpUtils.getHeaderIgnoreCase("Content-Range", headers))) != null
                && contentRange.end != -1 && contentRange.start != -1) {

            Segment segment = worker.getSegment();
            if (segment.getEnd() > contentRange.end) {
                DownloadLogger.info(String.format(Locale.ENGLISH, "onWorkerHttpResp: adjust seg end due to resp end not match: from %d to %d",
                        segment.getEnd(), contentRange.end));
                // 以服务器返回的值为准
                segment.setEnd(contentRange.end);
            }

            // 只设置一次
            if (rangeAdjust == -1) {
                // Learned once per task. For Content-Range 0-1000 with mediaLen 1000 the
                // difference is (1000 - 0 + 1) - 1000 = 1, so rangeAdjust becomes 1. Any
                // difference other than 0 or 1 leaves it at -1, and a later response tries again.
                long len = (contentRange.end - contentRange.start + 1) - mediaLen;
                // Content-Range 范围与实际长度相等或多一个字节时才记录
                if ((len == 0) || (len == 1)) {
                    rangeAdjust = (int) len;
                }
            }

            // 若此次 Range 末尾与服务器返回一致，则减去多出的字节
            if (rangeAdjust > 0 && segment.getEnd() == contentRange.end) {
                // With rangeAdjust 1, a segment ending at 1000 that matches the server's end
                // becomes 999.
                segment.setEnd(segment.getEnd() - rangeAdjust);
            }
        }

        // Always reports created as true.
        notifyTaskResponse(true, statusCode, headers);

        // 更新任务状态
        if (state == DownloadState.STARTED) {
            transferToState(DownloadState.RECEIVING);
            notifyTaskStarted();
        }
    }

    private void handleFirstResponse(DownloadWorker worker, int statusCode, long mediaLen, long contentRangeLen, HashMap<String, String> headers) {
        // 优先以 content-range 获取下载长度
        long contentLen = (contentRangeLen >= 0) ? contentRangeLen : mediaLen;
        segmentManager.setContentLength(contentLen);

        int segType = (contentLen > 0) ? 0 : 3;

        if (segType == 0 && statusCode == 206 && contentRangeLen == mediaLen) {
            boolean isChunked = "chunked".equals(HttpUtils.getHeaderIgnoreCase("Transfer-Encoding", headers));
            HttpUtils.ContentRange contentRange = HttpUtils.parseContentRange(HttpUtils.getHeaderIgnoreCase("Content-Range", headers));
            if (!isChunked && contentRange != null && contentRange.start == 0 && contentRange.end == contentRange.length - 1) {
                segType = 1;
            }
        }

        segmentManager.setSegmentType(segType);

        // 首个分片结束位置未知时，用 contentLen 确定
        Segment segment = worker.getSegment();
        // Only an open-ended first segment starting at 0 is closed. A content length of 1000 sets
        // its end to 999.
        if (contentLen > 0 && segment.getStart() == 0 && segment.getEnd() <= 0) {
            long end = (contentLen - 1);
            log("handleFirstResp", "range end confirmed:" + end + " for:" + segment);
            segment.setEnd(end);
        }

        saveResponseHeaders(headers);
    }

    /**
     * Replaces the saved headers entirely. Null or empty input leaves the map empty.
     */
    private void saveResponseHeaders(HashMap<String, String> headers) {
        responseHeaders.clear();
        if (headers != null && headers.size() > 0) {
            responseHeaders.putAll(headers);
        }
    }

    // contentLen 未知时，用 Content-Range 的长度更新
    private void checkContentLengthUpdated(int statusCode, long contentRangeLen) {
        // Never overrides a length that is already known; it only fills an unknown one.
        if (segmentManager.getContentLength() <= 0
                && contentRangeLen > 0){
            segmentManager.setContentLength(contentRangeLen);

            log("checkContentLenUpdated", "update to :" + contentRangeLen + " statusCode:" + statusCode);
        }
    }

    @Override
    public void onError(DownloadWorker worker, int errorCode, String errorMsg) {
        DownloadLogger.error("onWorkerConErr: worker:"+worker+" "+errorCode + " " + errorMsg);

        // Kept even when no headers had arrived, and read by callers through getConnErrorCode.
        connErrorCode = worker.getStatusCode();

        // 考虑之前未获取 headers 就发生错误回调，补充 headers
        if (responseHeaders.size() == 0) {
            saveResponseHeaders(worker.getResponseHeaders());
        }

        handleWorkerFailed(worker, errorCode, errorMsg);
    }


    private void handleWorkerFailed(DownloadWorker worker, int errorCode, String errorMsg) {
        // With the network down, the worker is neither retried nor allowed to change the segment
        // type; it is removed at once.
        boolean isNetworkAvailable = NetworkUtils.isNetworkConnected(DownloadEngine.getContext());
        DownloadLogger.info("handleWorkerFailed: net connected:"+isNetworkAvailable);

        if (isNetworkAvailable) {
            // A scheduled retry keeps the worker and its segment, so nothing below runs.
            if (doWorkerRetry(worker, errorCode)) {
                return;
            }

            if (worker.getSegment().getReadPos() == 0 && isNetworkAvailable) {
                // 没有数据接收，连接正常，更新为流式下载
                updateSegmentType(false);
            }
        }

        Segment segment = worker.getSegment();
        // The error is recorded only when segmentManager accepts the segment back, and the first
        // stored error still wins. The worker is removed without spawning a replacement, and the
        // task outcome is then decided in onCanceled.
        if (segmentManager.returnFailedSegment(segment)) {
            setErrorInfo(errorCode, errorMsg, false);
        } else {
            DownloadLogger.debug("Ignore worker failed : " + errorCode + " segment:" + segment);
        }

        removeWorker(worker, false);

        DownloadLogger.error("HandleWorkerFailed: worker:" + worker + " left worker count:" + workers.size());
    }

    /**
     * Refuses when the listener intercepts, when the worker's retries are used up, for codes
     * 700–799, or when data already arrived and the segment type is neither 0 nor 1. It returns
     * true as soon as the retry is scheduled, even if the delayed check later skips it.
     */
    private boolean doWorkerRetry(final DownloadWorker worker, int errorCode) {
        if (listener.onInterceptDownloadWorkerRetry(this, worker, errorCode)) {
            log("doWorkerRetry", "intercepted by task callback");
            return false;
        }

        if (worker.isRetryExhausted()) {
            log("doWorkerRetry", "reached max times");
            return false;
        }

        // Task-wide progress, not only this worker's segment.
        boolean hasReceived = (segmentManager.getProgressLength() > 0);

        int currentSegmentType = segmentManager.getSegmentType();
        // 支持断点续传
        boolean supportResume = (currentSegmentType == 1 || currentSegmentType == 0);
        boolean isIoError = (errorCode >= 700 && errorCode <= 799);

        log("doWorkerRetry", "anyDataReceived:" + hasReceived + " supportPartial:" + supportResume + " isIoError:" + isIoError);

        // 本地文件IO错误，不应重试
        if (isIoError || (!supportResume && hasReceived)) {
            return false;
        }

        // 第1次：若未收到任何数据，去除 Range Header；第2次：使用原始地址；其他：恢复 Range Header
        if (worker.getRetryCount() == 1) {
            if (!hasReceived && worker.getSegment().getCurrentPos() == 0 && workers.size() == 1) {
                log("doWorkerRetry", "change to no range header mode:" + worker);
                worker.getSegment().setResumable(false); // 认为不支持续传了
            }
        } else if (worker.getRetryCount() == 2) {
            log("doWorkerRetry", "use original url:" + worker);
            worker.setUrlUsed(true);
        } else {
            worker.getSegment().setResumable(true);
        }

        // After 1000 ms the retry runs only if the task is still transferring and the worker was
        // not cancelled meanwhile, for example by pause.
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DownloadState.isTransferring(state) && !worker.isCanceled()) {
                    // 如果在异步中被取消了，就不需要做重试了
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            worker.retry();
                        }
                    });
                } else {
                    log("doWorkerRetry", "not allow, state:" + state + " isCanceld:" + worker.isCanceled());
                }
            }
        }, 1000L);
        return true;
    }

    @Override
    public void onFinished(DownloadWorker worker) {
        log("onWorkerFinished", "worker:" + worker + " task state:" + state);

        // Removing first with tryStartNew lets the next pending segment start right away.
        removeWorker(worker, true);

        // 裁剪多余的数据
        if (segmentManager.getSegmentType() == 3) {
            // For type 3 the segment drops bytes past its end, and the content length shrinks to
            // match, for example 1000 minus 24 trimmed gives 976.
            long trimedExcess = worker.getSegment().trimExcess();
            if (trimedExcess > 0) {
                segmentManager.setContentLength( segmentManager.getContentLength() - trimedExcess);
            }
        }

        // The loop only logs segments of workers still running.
        for (DownloadWorker w: workers) {
            log("onWorkerFinished", "unfinished worker:" + w.getSegment());
        }
    }

    @Override
    public void onDataReceived(DownloadWorker worker, int length, DataBuffer buffer) {
        // The buffer is either released here or handed to the worker's writer, never both.
        Segment segment = worker.getSegment();

        // Runs once per segment. segmentManager may reject the segment, in which case the buffer
        // is freed and the worker replaced. It may also shrink other segments, whose workers then
        // get the new expected length.
        boolean firstRecvData = (segment.getReadPos() == 0);
        boolean segmentInStreaming = segment.getState() != Segment.SegmentState.RECEIVING;
        if (firstRecvData) {
            List<Segment> adjustedSegments = new ArrayList<>(1);
            if (!segmentManager.handleReceivedSegment(segment, adjustedSegments)) {
                BufferPool.release(buffer);
                removeWorker(worker, true);
                return;
            }

            for (Segment s : adjustedSegments) {
                DownloadLogger.info("adjust segment to: " + s);

                DownloadWorker affectedWorker = findWorker(s);
                if (affectedWorker != null) {
                    affectedWorker.setExpectRecvLen(s.getSize());
                }
            }
        }

        // The first data in a segment not yet receiving marks it RECEIVING, raises the worker's
        // retry default to 10 and tries to add workers, so extra workers start after a segment has
        // shown data.
        if (segmentInStreaming) {
            segment.setState(Segment.SegmentState.RECEIVING);
            worker.setMaxRetries(getWorkerRetryCount(10));

            startNewWorkers();
        }

        // 防止写入的数据超出分片期望的长度
        int needWriteLen = (int) calcNeedWriteLen(segment, length);

        if (length != needWriteLen) {
            log("onWorkerRecvData", "calcNeedWriteLen recv:" + length + " write:" + needWriteLen + " mSegment:" + segment);
        }

        // Zero means the segment already holds all its bytes, so the worker is dropped and
        // replaced.
        if (needWriteLen <= 0) {
            removeWorker(worker, true);
            BufferPool.release(buffer);
            return;
        }

        // Progress counts bytes accepted here, while wrote length grows only when the writer
        // reports through onProgress.
        segment.advanceReadPos(needWriteLen);
        segmentManager.addProgressLength(needWriteLen);

        buffer.length = needWriteLen;
        worker.getWriter().write(buffer);

        // The speed meter counts the full received length, including bytes cut off above.
        speedMonitor.onBytesReceived(length);

        // Real data after a task retry resets the policy's counter and moves RETRYING back to
        // RECEIVING with a resume notification.
        if (segmentInStreaming) {
            if (retryPolicy != null && retryPolicy.getRetryCount() != 0) {
                retryPolicy.reset();
            }

            if (state == DownloadState.RETRYING) {
                transferToState(DownloadState.RECEIVING);
                notifyTaskResume();
            }
        }
    }

    private long calcNeedWriteLen(Segment segment, int receivedLen) {
        // An end of 0 or less means an open-ended segment, so nothing is cut. With start 0, end
        // 999, readPos 900, a received length of 200 and getSize() 1000, 1100 exceeds the size and
        // 999 - 0 - 900 + 1 = 100 bytes are kept.
        if( segment.getEnd() <= 0) {
            // 流式下载
            return receivedLen;
        } else if (segment.getReadPos() + receivedLen <= segment.getSize()) {
            // 未超出
            return receivedLen;
        } else {
            // 超出，就用期望得到的长度
            return segment.getEnd() - segment.getStart() - segment.getReadPos() + 1;
        }
    }

    private DownloadWorker findWorker(Segment s) {
        if (workers == null || workers.size() == 0) {
            return null;
        }

        for (DownloadWorker w : workers) {
            // Matches by identity, since adjusted segments are the same objects the workers hold.
            if (w.getSegment() == s) {
                return w;
            }
        }

        return null;
    }

    @Override
    public void onProgress(DownloadWorker worker, int writeLen) {
        // Bytes actually written to disk, which is what handleTaskFinished compares with the
        // content length. Each write also saves the record with partial data not allowed.
        segmentManager.addWroteLength(writeLen);
        worker.getSegment().advanceWritePos(writeLen);
        setSegmentAllowPartial(false);
    }

    private int getWorkerRetryCount (int defaultCount) {
        // A negative request value means no override, so the caller's default is used.
        return (request.workerRetries >= 0 ? request.workerRetries : defaultCount);
    }

    @Override
    public void onRedirect(DownloadWorker worker, String redirectUrl) {
        setRedirectUrl(worker,redirectUrl);
    }

    private void setRedirectUrl(DownloadWorker worker, String targetUrl) {
        // Stores only the latest redirect on the shared request and tells the listener.
        request.redirectUrl = targetUrl;
        notifyTaskRedirect(targetUrl);
    }

    @Override
    public void onFileIoError(DownloadWorker worker, int errcode, String errStr) {
        log("onWorkerIoErr", "" + worker);
        // 文件写入失败，强制更新错误信息
        setErrorInfo(errcode, errStr, true);
        stopWorkers();
    }

    @Override
    public void onCanceled(DownloadWorker worker) {
        // Each started worker ends up here, so this balances the increment in
        // createAndStartWorker.
        activeSegmentCount--;
        Segment s = worker.getSegment();

        log("onWorkerIoComplete", worker + " activeSegmentCount:" + activeSegmentCount + " segmentState:" + s.getState());

        // A segment still marked RECEIVING is settled here. With an unknown length, success
        // depends only on the worker having no error. With a known length, the segment must be
        // complete.
        if (s.getState() == Segment.SegmentState.RECEIVING) {
            if (segmentManager.getContentLength() < 0) {
                s.setState( (worker.getErrorCode() == 0) ? Segment.SegmentState.SUCCESS : Segment.SegmentState.FAILED);
            } else {
                s.setState((s.isComplete()) ? Segment.SegmentState.SUCCESS : Segment.SegmentState.FAILED); // 内容长度已知时，某段长度不够，判失败
            }
        }

        // Once every segment is complete the task succeeds without a length check and cancels the
        // remaining workers. Otherwise nothing happens until the last active worker ends, then the
        // task either finishes a pending pause or runs the full check, which may fail or retry.
        if (segmentManager.isDownloadComplete()) {
            log("onWorkerIoComplete", "all segment wrote complete, cur worker:" + worker);

            // 不检查长度，直接判定完成
            handleTaskFinished(false);
            stopWorkers();
        } else {
            if (activeSegmentCount == 0) {
                log("onWorkerIoComplete", "no workers, handleTaskFinished task state:" + state);
                if (state == DownloadState.TO_PAUSE) {
                    switchToPause();
                } else {
                    handleTaskFinished(true);
                }
            }
        }
    }

    @Override
    public void onSpeedUpdated() {
        // Posts the single shared SpeedUpdater instead of creating a runnable per sample.
        handler.post(speedUpdater);
    }

    class SpeedUpdater implements Runnable {
        @Override
        public void run() {
            // Speed is reported only while receiving, so samples posted during pause or retry are
            // dropped.
            if (state == DownloadState.RECEIVING) {
                listener.onDownloadTaskSpeedChanged(DownloadTask.this, speedMonitor.getSpeed());
            }
        }
    };

    public int getConnErrorCode() {
        return connErrorCode;
    }

    /**
     * Every notify method posts to the handler, so the listener runs on the handler's thread,
     * which is the main looper unless setHandler supplied another.
     */
    private void notifyTaskFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskFailed(DownloadTask.this);
            }
        });
    }

    private void notifyTaskSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskSuccess(DownloadTask.this);
            }
        });
    }

    private void notifyTaskRedirect(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskRedirect(DownloadTask.this, url);
            }
        });
    }

    private void notifyTaskSegmentTypeUpdate(final int segmentType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskUpdateSegmentType(DownloadTask.this, segmentType);
            }
        });
    }

    private void notifyTargetFileExist() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTargetFileExist(request);
            }
        });
    }

    private void notifyTaskPause() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskPause(DownloadTask.this);
            }
        });
    }

    private void notifyTaskStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskStarted(DownloadTask.this);
            }
        });
    }

    private void notifyTaskResponse(final boolean created, final int statusCode, final HashMap<String, String> headers) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskResponse(DownloadTask.this, created, statusCode, headers);
            }
        });
    }

    private void notifyTaskRetry() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The retry count is read when the runnable runs, not when it was posted.
                listener.onDownloadTaskRetry(DownloadTask.this, retryPolicy.getRetryCount());
            }
        });
    }

    private void notifyTaskResume() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadTaskResume(DownloadTask.this);
            }
        });
    }


    /**
     * Callbacks are delivered through the task's handler, except onInterceptDownloadWorkerRetry,
     * which doWorkerRetry calls directly and whose result it uses at once.
     */
    public static interface TaskListener {
        public void onDownloadTaskResponse(DownloadTask task, boolean isCreated,
                                           int httpStatusCode, HashMap<String, String> headers);

        public void onDownloadTaskSpeedChanged(DownloadTask task, int speed);

        public void onDownloadTaskStarted(DownloadTask task);

        public void onDownloadTaskRedirect (DownloadTask task, String targetUrl);

        // target 已存在
        public void onTargetFileExist (DownloadRequest requestInfo);

        public void onDownloadTaskFailed(DownloadTask task);

        public void onDownloadTaskPause(DownloadTask task);

        public void onDownloadTaskSuccess(DownloadTask task);

        public void onDownloadTaskRetry (DownloadTask task, int retryCount);

        public void onDownloadTaskResume (DownloadTask task);

        public void onDownloadTaskUpdateSegmentType(DownloadTask downloadTask, int segmentType);

        // Worker 重试前回调，返回 true 则不重试
        public boolean onInterceptDownloadWorkerRetry(DownloadTask task, DownloadWorker worker, int errorCode);
    }

    /**
     * Static helper that deletes the target and its record file, named through
     * SegmentManager.getConfigFileName. Both delete results are ignored.
     */
    public static void deleteTaskFiles (String saveDir, String fileName) {
        File targetFile = new File(saveDir, fileName);
        File configFile = new File(saveDir, SegmentManager.getConfigFileName(fileName));

        targetFile.delete();
        configFile.delete();
    }

    /**
     * Produces lines such as "[Task][op][id]msg", leaving out a null or empty message.
     */
    public void log(String op, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("[Task]");
        sb.append("[");
        sb.append(op);
        sb.append("]");

        sb.append("[");
        sb.append(taskId);
        sb.append("]");

        if (!TextUtils.isEmpty(msg)) {
            sb.append(msg);
        }
        DownloadLogger.debug(sb.toString());
    }
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskId() {
        return this.taskId;
    }

    public int getSegmentType(){
        return segmentManager.getSegmentType();
    }

    public int getSegmentFlag(){
        // Returns the strategy type the constructor took from request.flags.
        return segmentManager.getStrategyType();
    }

    /**
     * Null until the first startInner, and replaced on every task retry.
     */
    private SpeedMeter speedMonitor;
    public SpeedMeter getSpeedMonitor(){
        return speedMonitor;
    }

}
