/*
 * Runs one request through java.net.HttpURLConnection on the thread that calls execute. The path
 * goes: open the connection, directly or through an HTTP proxy; set timeouts and TLS; add headers;
 * write any POST body; read the status and headers; let RedirectHandler restart via onRedirect;
 * then stream the body, un-gzipping it when needed, through readContentStream. cancel from another
 * thread sets the flag and interrupts the worker, and execute checks the flag between steps.
 * Failures become error codes for onConnectionError unless cancelled, the connection is always
 * closed on exit, and onFinished is sent only for a cancelled run.
 */
package com.uc.browser.download.downloader.impl.connection;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.uc.browser.download.downloader.impl.util.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpUrlConnection extends BaseConnection {
    /**
     * One factory for all instances, installed only when it reports itself ready.
     */
    private static final TlsSocketFactory sslSocketFactory = new TlsSocketFactory();
    /**
     * Delegates to the platform default verifier, so hostname checking matches the default
     * behaviour.
     */
    private static final HostnameVerifier hostnameVerifier =
        new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    /**
     * Opened by each execute and nulled by closeConnection; a redirect re-runs execute nested in
     * the first call, so this field is reassigned and then cleared by the inner call's finally.
     */
    private HttpURLConnection connection;
    /**
     * Thread running execute(), interrupted on cancel.
     */
    private volatile Thread workerThread;

    public HttpUrlConnection(ConnectionListener listener) {
        super(listener);
    }

    @Override
    protected void doRealCancel() {
        log("doRealCancel", null);
        closeConnection();
    }

    /**
     * Besides the flag, interrupting the worker can end a wait that throws InterruptedException,
     * such as BufferPool.acquire in readContentStream.
     */
    @Override
    public void cancel() {
        super.cancel();
        log("cancel", "thread:" + workerThread);
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
    }

    /**
     * Automatic redirects are off so 3xx responses reach RedirectHandler. Non-positive timeouts
     * use defaults: setTimeout(0, 5000) gives a 30000 ms connect timeout and a 5000 ms read
     * timeout.
     */
    private void configureConnection() {
        if (connection instanceof HttpsURLConnection) {
            applySslSettings((HttpsURLConnection) connection);
        }
        connection.setInstanceFollowRedirects(false);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        int connectTimeout = (this.connectTimeout > 0) ? this.connectTimeout : 30000;
        int readTimeout = (this.readTimeout > 0) ? this.readTimeout : 90000;
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    private static void applySslSettings(HttpsURLConnection conn) {
        if (sslSocketFactory.isReady()) {
            conn.setSSLSocketFactory(sslSocketFactory);
        }
        conn.setHostnameVerifier(hostnameVerifier);
    }

    private void applyHeaders(URL url) {
        String userInfo = connection.getURL().getUserInfo();
        if (!TextUtils.isEmpty(userInfo) && !requestHeaders.containsKey("Authorization")) {
            String auth = "Basic " + Base64.encodeToString(userInfo.getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", auth);
        }

        if (requestHeaders.size() > 0) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
                log("applyHeader", entry.getKey() + " : " + entry.getValue());
            }
        }

        if (TextUtils.isEmpty(HttpUtils.getHeaderIgnoreCase("Host", requestHeaders))) {
            String host = HttpUtils.buildHostHeader(url, false);
            log("applyHeader", "add host:" + host);
            connection.addRequestProperty("Host", host);
        }

        if (TextUtils.isEmpty(HttpUtils.getHeaderIgnoreCase("Connection", requestHeaders))) {
            log("applyHeader", "add Keep-Alive");
            connection.addRequestProperty("Connection", "Keep-Alive");
        }

        // Asks for an uncompressed body unless the caller set its own Accept-Encoding.
        if (TextUtils.isEmpty(HttpUtils.getHeaderIgnoreCase("Accept-Encoding", requestHeaders))) {
            connection.addRequestProperty("Accept-Encoding", "identity");
        }

        if (TextUtils.isEmpty(HttpUtils.getHeaderIgnoreCase("Accept-Charset", requestHeaders))) {
            connection.addRequestProperty("Accept-Charset", "utf-8");
        }

        if (TextUtils.isEmpty(HttpUtils.getHeaderIgnoreCase("Accept", requestHeaders))) {
            connection.addRequestProperty(
                "Accept",
                "multipart/mixed,text/html,image/png,image/jpeg,image/gif,image/x-xbitmap,application/vnd.oma.dd+xml,*/*");
        }
    }

    /**
     * Must run before readResponseHeaders, because HttpURLConnection sends the request once the
     * response is asked for. GET writes nothing; POST writes the body with an explicit
     * Content-Length only when it is non-empty.
     */
    private void writeRequest() throws IOException {
        if (method == ConnectionTypes.RequestMethod.GET) {
            connection.setRequestMethod("GET");
        } else if (method == ConnectionTypes.RequestMethod.POST) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (postData != null && postData.length > 0) {
                connection.setRequestProperty("Content-Length", String.valueOf(postData.length));
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(postData);
                outputStream.close();
            }
        }
    }

    /**
     * Converts the runtime exceptions getResponseCode can throw into checked ones so execute maps
     * them: the NullPointerException becomes a MalformedURLException and code 803, and the
     * IndexOutOfBoundsException becomes a plain IOException, which determineErrorCode maps to 801.
     */
    private void readResponseHeaders() throws IOException {
        try {
            responseCode = connection.getResponseCode();
        } catch (IndexOutOfBoundsException e) {
            String msg = "getResponseCode error:IndexOutOfBoundsException url:" + url;
            log("readRespHeader", msg);
            throw new IOException(msg);
        } catch (NullPointerException e) {
            String msg = "getResponseCode npe， url:" + url;
            log("readRespHeader", msg);
            throw new MalformedURLException(msg);
        }

        Map<String, List<String>> headerFields = connection.getHeaderFields();
        // The null key holds the status line and is skipped; only the first value of each header
        // is kept.
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }

            String key = entry.getKey();
            List<String> values = entry.getValue();
            if (values != null && values.size() > 0) {
                responseHeaders.put(key, values.get(0));
                log("readRespHeader", key + " : " + values.get(0));
            }
        }

        // -1 when Content-Length is absent; contentRangeLength changes only when Content-Range
        // parses and otherwise stays -1.
        contentLength = HttpUtils.getHeaderLong(connection, "Content-Length", -1);
        HttpUtils.ContentRange cr = HttpUtils.parseContentRange(connection.getHeaderField("Content-Range"));
        if(cr != null) {
            contentRangeLength = cr.length;
        }
        log("readRespHeader", "code:" + responseCode + " contentLength:" + contentLength + " contentRangeLength:" + contentRangeLength);

        // Read from the stored headers ignoring case; other encodings are only logged, and their
        // bytes pass through unchanged.
        String contentEncoding = HttpUtils.getHeaderIgnoreCase("Content-Encoding", responseHeaders);
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            // Don't know compressed length.
            contentLength = -1;
        } else if (!TextUtils.isEmpty(contentEncoding)) {
            log("readRespHeader", "Unkown content encoding: " + contentEncoding);
        }
    }

    /**
     * Errors from closing the stream are logged and swallowed so disconnect still runs. Nulling
     * the field makes repeated calls do nothing, as when doRealCancel and the finally block in
     * execute both call it.
     */
    private void closeConnection() {
        if (connection != null) {
            log("safeClose", null);
            try {
                connection.getInputStream().close();
            } catch (Exception e) {
                log("safeClose", "exp:" + e);
                e.printStackTrace();
            }
            connection.disconnect();
            connection = null;
        }
    }

    private static Proxy parseProxy(String proxy) {
        if (TextUtils.isEmpty(proxy)) {
            return null;
        }
        String host = proxy;
        int port = 80;
        int colon = proxy.indexOf(":");
        if (colon > 0) {
            host = proxy.substring(0, colon);
            port = Integer.parseInt(proxy.substring(colon + 1));
        }
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    @Override
    public void execute() {
        try {
            log("execute", " proxy:" + this.proxy);
            // Recorded so cancel can interrupt this thread.
            workerThread = Thread.currentThread();
            URL url = new URL(this.url);
            Proxy proxy = null;

            // Any proxy parse failure falls back to a direct connection.
            try {
                proxy = parseProxy(this.proxy);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (proxy == null) {
                connection = (HttpURLConnection) url.openConnection();
            } else {
                connection = (HttpURLConnection) url.openConnection(proxy);
            }

            configureConnection();

            applyHeaders(url);

            writeRequest();

            // Checked after the request is sent and before waiting for the response.
            if (isCancelled()) {
                doRealCancel();
                return;
            }

            long cost = SystemClock.uptimeMillis();
            readResponseHeaders();
            cost = SystemClock.uptimeMillis() - cost;
            log("execute", "resp cost:" + cost);

            if (state == ConnectionState.CANCEL) {
                doRealCancel();
                return;
            }

            // Set even when the response turns out to be a redirect.
            state = ConnectionState.RECEIVING;

            String location = HttpUtils.getHeaderIgnoreCase("Location", responseHeaders);
            // True means the handler took over the response, for example by calling onRedirect,
            // which runs the next request nested here; this call then just returns and closes its
            // connection.
            if (redirectHandler.handleRedirect(responseCode, this.url, location, this)) {
                return;
            }

            // When the listener declines, nothing is read and neither onSuccess nor an error is
            // sent, but the connection is still closed.
            if (listener.canReceive()) {
                InputStream inputStream = connection.getInputStream();
                String contentEncoding = HttpUtils.getHeaderIgnoreCase("Content-Encoding", responseHeaders);
                if ("gzip".equalsIgnoreCase(contentEncoding)) {
                    log("execute", "use gzip");
                    // The GZIPInputStream constructor reads the gzip header, so a bad stream fails
                    // here with an IOException.
                    inputStream = new GZIPInputStream(inputStream);
                }

                readContentStream(inputStream);

                // readContentStream may have returned because of a cancel; this check keeps
                // onSuccess from following a cancel, and the extra doRealCancel does nothing once
                // the connection is null.
                if (isCancelled()) {
                    doRealCancel();
                    return;
                }

                listener.onSuccess(this);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (!isCancelled()) {
                this.listener.onConnectionError(803, "urlc malf url:" + e.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (!isCancelled()) {
                this.listener.onConnectionError(ConnectionUtil.determineErrorCode(e), "urlc ioe:" + e.getMessage());
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (!isCancelled()) {
                this.listener.onConnectionError(814, "urlc ille:" + e);
            }
        } finally {
            // Runs on every exit path, including after a redirect or a declined body. Success is
            // reported through onSuccess and failure through onConnectionError, so onFinished
            // marks only a cancelled run.
            closeConnection();
            workerThread = null;
            if (isCancelled()) {
                listener.onFinished(this);
            }
        }
    }
}
