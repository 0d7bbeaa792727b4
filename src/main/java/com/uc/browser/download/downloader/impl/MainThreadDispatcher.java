/*
 * Re-delivers download worker callbacks on the Android main looper, wrapping a downstream
 * listener. Data and progress travel as Handler messages with codes 1 and 2, and every other
 * callback is posted as a Runnable. All of them go through the one queue, so the listener sees
 * them in the order they were sent. The worker stored by setWorker is shared by every delivery: it
 * is checked for cancellation before data, finish, error, response and redirect reach the
 * listener, and it must be set before the first callback is handled.
 */
package com.uc.browser.download.downloader.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.uc.browser.download.downloader.impl.buffer.BufferPool;
import com.uc.browser.download.downloader.impl.buffer.DataBuffer;

import java.util.HashMap;

/**
 * layer that dispatch worker callbacks to main thread.
 *
 */
class MainThreadDispatcher implements DownloadWorker.WorkerListener {

    /**
     * Read on the main thread when each callback is delivered, not when it was sent, so
     * cancellation is judged by the worker's state at delivery time.
     */
    private DownloadWorker worker;
    private final DownloadWorker.WorkerListener listener;
    private final Handler handler;


    MainThreadDispatcher(DownloadWorker.WorkerListener listener) {
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (worker.isCanceled()) {
                            // Dropped data is returned to the pool here, since the listener that
                            // would otherwise take the buffer never sees it.
                            BufferPool.release((DataBuffer) msg.obj);
                            return;
                        }
                        // The buffer is reported for the stored worker, not the one passed into
                        // onDataReceived. setWorker must be called before any callback arrives, or
                        // this throws.
                        MainThreadDispatcher.this.listener.onDataReceived(worker, msg.arg1, (DataBuffer) msg.obj);
                        break;
                    case 2:
                        // Progress has no cancellation check, so it still reaches the listener
                        // after the worker is canceled.
                        MainThreadDispatcher.this.listener.onProgress(worker, msg.arg1);
                        break;
                }
            }
        };
        this.listener = listener;
    }

    public void setWorker(DownloadWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onFinished(final DownloadWorker downloadWorker) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (worker.isCanceled()) {
                    return;
                }
                listener.onFinished(downloadWorker);
            }
        });
    }

    @Override
    public void onError(final DownloadWorker downloadWorker, final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (worker.isCanceled()) {
                    return;
                }
                listener.onError(downloadWorker, code, msg);
            }
        });
    }

    @Override
    public void onDataReceived(DownloadWorker downloadWorker, int length, DataBuffer buffer) {
        // arg1 carries the byte count and arg2 is unused. The buffer rides in obj until the
        // handler either passes it on or releases it.
        handler.sendMessage(handler.obtainMessage(1, length, 0, buffer));
    }

    @Override
    public void onResponse(final DownloadWorker downloadWorker, final int code, final long contentLength, final long contentRangeLength, final HashMap<String, String> header) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (worker.isCanceled()) {
                    return;
                }
                listener.onResponse(downloadWorker, code, contentLength, contentRangeLength, header);
            }
        });
    }

    @Override
    public void onRedirect(final DownloadWorker downloadWorker, final String newUrl) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (worker.isCanceled()) {
                    return;
                }
                listener.onRedirect(downloadWorker, newUrl);
            }
        });
    }

    @Override
    public void onFileIoError(final DownloadWorker downloadWorker, final int errorCode, final String strMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // File IO errors are delivered without the cancellation check, unlike onError.
                listener.onFileIoError(downloadWorker, errorCode, strMsg);
            }
        });
    }

    @Override
    public void onCanceled(final DownloadWorker downloadWorker) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancellation itself is always forwarded, whatever the stored worker's state.
                listener.onCanceled(downloadWorker);
            }
        });
    }

    @Override
    public void onProgress(DownloadWorker downloadWorker, int progress) {
        handler.sendMessage(handler.obtainMessage(2, progress, 0));
    }
}
