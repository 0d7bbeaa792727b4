/*
 * Writes DataBuffers into a file in order from a start offset, doing all disk work on the shared
 * IoThread. open must come first; it seeks once, and each later write continues from the file
 * pointer. write marks a buffer with this writer as consumer and queues it; the IoThread runs it,
 * which calls consume to write the bytes, report progress and return the buffer to BufferPool.
 * close queues a task behind the pending writes, so those reach the file before it is closed and
 * onComplete fires.
 */
package com.uc.browser.download.downloader.impl.writer;

import android.os.Build;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadLogger;
import com.uc.browser.download.downloader.impl.buffer.BufferPool;
import com.uc.browser.download.downloader.impl.buffer.DataBuffer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileWriter implements DataBuffer.BufferConsumer, DataWriter {

    private IoThread ioThread = IoThread.getInstance();
    private RandomAccessFile file;
    private DataWriter.WriterCallback callback;
    /**
     * Set by the first failed write; later buffers are then skipped but still recycled, so onError
     * is not repeated for them.
     */
    private boolean errorOccurred;
    /**
     * Becomes true only on the IoThread when the close task runs; a buffer written after close()
     * sits behind that task, so consume finds it set and discards the buffer.
     */
    private boolean closed;
    private String fileName;

    private String lastError = "";


    @Override
    public String getLastError() {
        return lastError;
    }

    @Override
    public int open(File file, long offset, DataWriter.WriterCallback callback) {
        this.callback = callback;
        try {
            fileName = file.getName();
            this.file = new RandomAccessFile(file, "rw");
            this.file.seek(offset);
            log("init", "seek to :" + offset);
            errorOccurred = false;
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            lastError = "AFW init:" + e.getMessage();
            log("init", "ioe:" + e.getMessage());
            return 703;
        }
    }

    @Override
    public boolean write(DataBuffer buffer) {
        // Ownership of the buffer passes here: when closed it goes straight back to the pool,
        // otherwise consume recycles it after writing.
        if (closed) {
            log("write", "already closed");
            BufferPool.release(buffer);
            return false;
        }
        // The IoThread calls DataBuffer.run, which forwards to this writer's consume.
        buffer.setConsumer(this);
        try {
            ioThread.submit(buffer);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }

    @Override
    public void consume(DataBuffer buffer) {
        try {
            if (errorOccurred || closed) {
                log("onProcessData", "errorOccurred " + errorOccurred + " or closed:" + closed);
                return;
            }
            // Writes length bytes starting at index 0 of the array.
            int dataLen = buffer.length;
            if (dataLen > 0) {
                file.write(buffer.data, 0, dataLen);
                // Reported after the bytes reach the file, in the order the buffers were queued.
                callback.onProgress(dataLen);
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorOccurred = true;
            int err = errorCodeOf(e);
            lastError = "onPrcData:" + e.getMessage();
            callback.onError(err, lastError);
        } finally {
            // Also runs on the early return, so skipped buffers still go back to the pool.
            recycle(buffer);
        }
    }

    private void recycle(DataBuffer buffer) {
        // Clears the consumer so a pooled buffer holds no reference to this writer.
        buffer.setConsumer(null);
        BufferPool.release(buffer);
    }

    /**
     * Returns 701 for no space left on device and 705 for anything else, null included. From
     * Lollipop the errno of an ErrnoException cause is checked; before that the message is
     * searched for ENOSPC.
     */
    public static int errorCodeOf(IOException e) {
        if (e == null) {
            return 705;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Throwable cause = e.getCause();
            if (cause instanceof ErrnoException) {
                if (((ErrnoException) cause).errno == 28) {
                    // ENOSPC : No space left on device
                    return 701;
                }
            }
        } else {
            String msg = e.getMessage();
            if (msg != null && msg.contains("ENOSPC")) {
                return 701;
            }
        }

        return 705;
    }

    @Override
    public void close() {
        closeFileAsync();
    }

    /**
     * The close task runs after every buffer already queued. If queueing is interrupted,
     * onComplete is called at once on the calling thread.
     */
    private void closeFileAsync() {
        try {
            ioThread.submit(new Runnable() {
                @Override
                public void run() {
                    // When open failed there is no file; closed stays false, yet onComplete is
                    // still reported.
                    if (file != null) {
                        try {
                            file.close();
                        } catch (IOException ioe) {
                            log("closeInIoThread", "raf close ioe:" + ioe.getMessage());
                            ioe.printStackTrace();
                        }
                        closed = true;
                    }
                    log("closeInIoThread", "callback fileIOComplete");
                    callback.onComplete();
                }
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log("closeInIoThread", "callback fileIoComplete in interrupted");
            callback.onComplete();
            return;
        }
    }


    /**
     * Lines read [Writer][op][fileName]msg; an empty msg is left out.
     */
    public void log(String op, String msg) {
        StringBuilder sb = new StringBuilder();
        sb.append("[Writer]");
        sb.append("[").append(op).append("]");
        sb.append("[").append(fileName).append("]");
        if (!TextUtils.isEmpty(msg)) {
            sb.append(msg);
        }
        DownloadLogger.debug(sb.toString());
    }


}
