/*
 * Holds the request settings and response state shared by concrete HTTP connections, and
 * implements the loop that reads a response body into pooled buffers. A subclass's execute fills
 * responseCode, responseHeaders and the lengths, then calls readContentStream, which hands each
 * filled DataBuffer to the listener. Redirect callbacks from RedirectHandler replace the url,
 * clear the response fields and call execute again on the same thread. Cancelling only flips the
 * volatile state to CANCEL; the read loop and the subclass check it between steps and call
 * doRealCancel to drop the connection. The setters are meant to be called before execute.
 */
package com.uc.browser.download.downloader.impl.connection;

import android.os.SystemClock;
import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadLogger;
import com.uc.browser.download.downloader.impl.buffer.BufferPool;
import com.uc.browser.download.downloader.impl.buffer.DataBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public abstract class BaseConnection implements HttpConnection, RedirectHandler.RedirectCallback {
    /**
     * Static, so it is shared by every connection: the minimum milliseconds between time-driven
     * buffer flushes in readContentStream.
     */
    private static int progressIntervalMs = 1000;
    /**
     * When fewer than this many bytes remain free in the current buffer, it is handed to the
     * listener without waiting for the interval.
     */
    private static int minFlushSize = 1024;
    protected String url;
    protected String proxy;
    protected int connectTimeout;
    protected int readTimeout;
    protected byte[] postData;
    protected HashMap<String, String> requestHeaders = new HashMap<>();
    protected int responseCode = -1;
    protected HashMap<String, String> responseHeaders = new HashMap<>();
    protected ConnectionTypes.RequestMethod method = ConnectionTypes.RequestMethod.GET;
    protected RedirectHandler redirectHandler = new RedirectHandler();
    protected volatile ConnectionState state = ConnectionState.PENDING;
    /**
     * Zero means no cap, so reading runs until the stream ends; a positive value caps the body
     * bytes read.
     */
    protected volatile long expectRecvLength = 0;
    /**
     * Running count of body bytes read by readContentStream; resetResponse does not clear it.
     */
    protected long receivedLength = 0;
    /**
     * -1 means unknown.
     */
    protected long contentLength = -1;
    protected long contentRangeLength = -1;
    protected ConnectionListener listener;
    /**
     * Tail of the url, used to tag log lines.
     */
    private String urlTag;
    /**
     * Uptime of the last flush to the listener, used to pace flushes.
     */
    private long lastProgressTime;

    public BaseConnection(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
        updateUrlTag();
    }

    /**
     * Keeps only the last ten characters for log tags: a url ending "/dl/archive.zip" is tagged
     * "rchive.zip". A null url throws here.
     */
    private void updateUrlTag() {
        if (this.url.length() <= 10) {
            this.urlTag = this.url;
        } else {
            this.urlTag = this.url.substring(this.url.length() - 10);
        }
    }

    /**
     * Non-positive values are ignored and the previous value stays; the initial 0 lets the
     * subclass fall back to its own defaults.
     */
    @Override
    public void setTimeout(int connectTimeout, int readTimeout) {
        log("setTimeout", "connectTimeout:" + connectTimeout + " readTimeout:" + readTimeout);
        if (connectTimeout > 0) {
            this.connectTimeout = connectTimeout;
        }
        if (readTimeout > 0) {
            this.readTimeout = readTimeout;
        }
    }

    @Override
    public void addHeader(String name, String value) {
        requestHeaders.put(name, value);
    }

    @Override
    public void setMethod(ConnectionTypes.RequestMethod method) {
        this.method = method;
    }

    @Override
    public void setPostData(byte[] postData) {
        this.postData = postData;
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public HashMap<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public long getContentLength() {
        return contentLength;
    }

    public long getContentRangeLength() {
        return contentRangeLength;
    }

    /**
     * A non-positive length is ignored, so this method cannot clear a cap once it is set.
     */
    @Override
    public void setExpectRecvLength(long len) {
        log("setExpectRecvLen", " len:" + len + " Range:" + requestHeaders.get("Range"));
        if (len <= 0) {
            return;
        }
        expectRecvLength = len;
    }

    /**
     * Fills one pooled buffer at a time and gives it to the listener, which then owns it; a buffer
     * not handed on is always released back to BufferPool before returning. Sets FINISHED on
     * stream end or when expectRecvLength is reached; an IOException from read is rethrown after
     * the release.
     */
    protected final void readContentStream(InputStream inputStream) throws IOException {
        lastProgressTime = SystemClock.uptimeMillis();
        boolean finished = false;
        int count = 0;

        DataBuffer dataBuffer = null;
        while (true) {
            // Checked before the possibly blocking buffer acquire, so a cancel stops the loop
            // without waiting for a buffer.
            if (isCancelled()) {
                doRealCancel();
                if (dataBuffer != null) {
                    BufferPool.release(dataBuffer);
                }
                return;
            }

            // The same buffer is kept across iterations and filled further until it is flushed and
            // set back to null.
            if (dataBuffer == null) {
                try {
                    dataBuffer = BufferPool.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted wait, for example from a subclass interrupting the worker on
                    // cancel, ends the read without setting FINISHED.
                    return;
                }
            }

            // Checked again because acquire can block while cancel is called.
            if (isCancelled()) {
                BufferPool.release(dataBuffer);
                doRealCancel();
                return;
            }

            // Limits the read to the free space and to the bytes still expected: with 8192 free, a
            // cap of 10000 and 9000 received, only 1000 are requested. When nothing is left,
            // available becomes 0, read returns 0 and the loop treats that as the end.
            int available = dataBuffer.data.length - dataBuffer.length;
            if (expectRecvLength > 0) {
                long remain = expectRecvLength - receivedLength;
                if (remain < available) {
                    available = (int) remain;
                    if (available < 0) {
                        available = 0;
                    }
                }
            }

            int readLen = -1;
            try {
                long cost = 0;
                // Only the first five reads are timed and logged.
                if (count < 5) {
                    cost = SystemClock.uptimeMillis();
                }
                readLen = inputStream.read(dataBuffer.data, dataBuffer.length, available);
                if (count < 5) {
                    count++;
                    cost = SystemClock.uptimeMillis() - cost;
                    log("readContentStream", "read call:" + count + " cost:" + cost + " len:" + readLen + " url:" + url);
                }
            } catch (IOException e) {
                BufferPool.release(dataBuffer);
                throw e;
            }

            // A read of 0 or -1 ends the body; an empty buffer is released with no final callback,
            // otherwise its bytes are flushed below.
            if (readLen <= 0) {
                finished = true;
                if (dataBuffer.length == 0) {
                    BufferPool.release(dataBuffer);
                    state = ConnectionState.FINISHED;
                    return;
                }
            } else {
                dataBuffer.length += readLen;
                receivedLength += readLen;
            }

            // Reaching the cap exactly finishes the body even if the server would send more.
            if (expectRecvLength > 0) {
                if (receivedLength == expectRecvLength) {
                    finished = true;
                }
            }

            long curTime = SystemClock.uptimeMillis();
            // Flushes at least once per second of reading, resetting the timer at every flush.
            boolean notify = curTime - lastProgressTime >= progressIntervalMs;

            // For example, an 8192-byte buffer holding 7500 bytes has 692 free, below 1024, so it
            // is flushed at once.
            if (notify || finished || (dataBuffer.data.length - dataBuffer.length) < minFlushSize) {
                lastProgressTime = curTime;
                // After a cancel the buffer goes back to the pool instead of the listener; the
                // next loop pass calls doRealCancel.
                if (!isCancelled()) {
                    listener.onDataReceived(dataBuffer);
                } else {
                    BufferPool.release(dataBuffer);
                }
                dataBuffer = null;

                if (finished) {
                    state = ConnectionState.FINISHED;
                    return;
                }
            }
        }
    }

    /**
     * Clears what the previous response set so a redirected request starts from the initial
     * values; receivedLength and expectRecvLength are kept.
     */
    protected void resetResponse() {
        responseCode = -1;
        responseHeaders.clear();
        contentLength = -1;
        contentRangeLength = -1;
    }

    /**
     * Tells the listener first, then clears the response and re-runs execute nested inside the
     * call that got the redirect.
     */
    @Override
    public void onRedirect(String url) {
        this.url = url;
        updateUrlTag();
        this.log("onRedirect", "url:" + url);
        listener.onRedirect(url);
        resetResponse();
        execute();
    }

    @Override
    public void onRedirectFailed(String url) {
        this.log("onRedirectUrlError", "url:" + url);
        // Each redirect failure is reported to the listener as an error code and the redirect
        // chain stops.
        listener.onConnectionError(612, "redi url err:" + url);
    }

    @Override
    public void onTooManyRedirects() {
        this.log("onRedirectMax", null);
        listener.onConnectionError(601, "redi url max");
    }

    @Override
    public void onRedirectLoop() {
        this.log("onRedirectLoop", null);
        listener.onConnectionError(602, "redi loop");
    }

    /**
     * Only sets the flag; work stops at the next isCancelled check, where doRealCancel releases
     * the connection.
     */
    @Override
    public void cancel() {
        state = ConnectionState.CANCEL;
    }

    /**
     * Called on the worker thread when a cancel is noticed; the subclass closes its connection
     * here.
     */
    protected abstract void doRealCancel();

    public boolean isCancelled() {
        return state == ConnectionState.CANCEL;
    }

    /**
     * Builds lines like "[Connection][setTimeout][rchive.zip]connectTimeout:..."; a null or empty
     * message is left out, and before setUrl the tag prints as "null".
     */
    public void log(String method, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("[Connection]");
        sb.append("[").append(method).append("]");
        sb.append("[").append(urlTag).append("]");
        if (!TextUtils.isEmpty(message)) {
            sb.append(message);
        }
        DownloadLogger.debug(sb.toString());
    }
}
