/*
 * Sends a body as a JSON POST and turns the answer into an HttpResponse. enqueue hands the work to
 * ThreadUtil's worker, execute makes the connection, and readAll drains the stream. Any status
 * code becomes a response and only an exception becomes an error, and the callback runs on the
 * worker thread itself.
 */
package com.elravo.sdk.common.net.request;

import com.elravo.sdk.util.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A POST of a body to a URL, sent on a worker thread; requestData travels with it for the callback.
 */
public class HttpRequest {

    /**
     * Applied to connecting and to each read separately, so a slow answer can take longer than 15
     * s in all.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final byte[] body;
    private final Map<String, Object> requestData;

    public HttpRequest(String url, byte[] body, Map<String, Object> requestData) {
        this.url = url;
        this.body = body;
        this.requestData = requestData;
    }

    public Map<String, Object> getRequestData() {
        return requestData;
    }

    /**
     * The callback is told on the worker thread; it may be null.
     */
    public void enqueue(final HttpCallback callback) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    // IOException and RuntimeException both end here, so a failed connection or
                    // write reaches the callback as a NetError carrying the exception's text
                    // instead of escaping the worker.
                    response = execute();
                } catch (IOException | RuntimeException e) {
                    if (callback != null) {
                        callback.onRequestError(HttpRequest.this, new NetError(String.valueOf(e)));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        });
    }

    private HttpResponse execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream on status 400 and above, so those
            // statuses read the error stream instead. That stream can be null, which leaves the
            // response without a body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(this, code, in == null ? null : readAll(in));
        } finally {
            // Disconnects only after readAll has copied the whole body into memory, so the
            // response no longer needs the connection.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // The given stream is closed when reading ends, whether it succeeds or fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
