/*
 * Contract for a single HTTP request: the setters configure it, execute runs it on the calling
 * thread, the getters read the response, and cancel may be called from another thread.
 * ConnectionListener receives redirects, body buffers, success, errors and the final cancel
 * notice.
 */
package com.uc.browser.download.downloader.impl.connection;

import com.uc.browser.download.downloader.impl.buffer.DataBuffer;

import java.util.HashMap;

public interface HttpConnection {
    enum ConnectionState {
        PENDING, RECEIVING, FINISHED, CANCEL, FAILED
    }

    void setUrl(String url);

    void setProxy(String proxy);

    void addHeader(String name, String value);

    void setMethod(ConnectionTypes.RequestMethod method);

    void setPostData(byte[] data);

    void setTimeout(int connectTimeout, int readTimeout);

    void setExpectRecvLength(long len);

    void execute();

    int getResponseCode();

    HashMap<String, String> getResponseHeaders();

    void cancel();

    long getContentLength();

    long getContentRangeLength();

    interface ConnectionListener {
        /**
         * Asked after the headers arrive; returning false skips the body and onSuccess.
         */
        boolean canReceive();

        void onRedirect(String url);

        void onSuccess(HttpConnection conn);

        void onFinished(HttpConnection conn);

        void onDataReceived(DataBuffer buffer);

        void onConnectionError(int errCode, String debugMsg);
    }
}
