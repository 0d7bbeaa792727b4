/*
 * Contract for sinks that take downloaded buffers: open at a byte offset, write buffers in order,
 * then close, with progress, errors and completion sent to WriterCallback.
 */
package com.uc.browser.download.downloader.impl.writer;

import com.uc.browser.download.downloader.impl.buffer.DataBuffer;

import java.io.File;

public interface DataWriter {

    String getLastError();

    int open(File file, long offset, WriterCallback callback);

    boolean write(DataBuffer buffer);

    void close();

    interface WriterCallback {

        void onProgress(int increase);

        void onError(int code, String msg);

        void onComplete();


    }
}
