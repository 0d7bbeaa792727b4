/*
 * Downloads one segment of a request over an HTTP connection and writes the bytes through a writer
 * opened at the segment's current position. start opens or reuses the writer. It then builds the
 * connection with timeouts, an optional proxy, extra headers, a Range header for resumable
 * segments, the method and the URL, and executes it. The connection calls back into canReceive,
 * which checks the status, the expected length and Content-Range before the listener sees the
 * response. Data, redirects, success, errors and writer events are forwarded to the
 * WorkerListener. errorCode keeps the first non-forced error until the next start clears it.
 */
package com.uc.browser.download.downloader.impl;

import android.text.TextUtils;

import com.uc.browser.download.downloader.DownloadContext;
import com.uc.browser.download.downloader.DownloadEngine;
import com.uc.browser.download.downloader.DownloadLogger;
import com.uc.browser.download.downloader.DownloadRequest;
import com.uc.browser.download.downloader.impl.connection.ConnectionTypes;
import com.uc.browser.download.downloader.impl.connection.HttpConnection;
import com.uc.browser.download.downloader.impl.segment.Segment;
import com.uc.browser.download.downloader.impl.util.HttpUtils;
import com.uc.browser.download.downloader.impl.buffer.DataBuffer;
import com.uc.browser.download.downloader.impl.writer.DataWriter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadWorker implements HttpConnection.ConnectionListener,
		DataWriter.WriterCallback {
	private DownloadRequest request;
	private String url;
	/**
	 * Zero means no error, and a nonzero code is only overwritten by a forced setError.
	 */
	private int errorCode = 0;
	private String errorMessage = "";
	private HttpConnection connection;
	private DataWriter writer;
	private boolean writerOpened;
	private String redirectUrl;
	/**
	 * Once true, getUrl returns the original url until setRedirectUrl or setUrlUsed(false) clears
	 * it.
	 */
	private boolean urlUsed;
	private boolean allowReferer;
	private boolean proxyEnabled;
	private Segment segment;
	private HashMap<String, String> responseHeaders;
	private File file;
	private int maxRetries;
	private int retryCount;
	private int statusCode;
	private WorkerListener listener;
	/**
	 * Added to the segment end in the Range header; see computeRangeEnd.
	 */
	private int rangeEndOffset = 0;
	private boolean canceled;
	/**
	 * A value of zero or less turns off the replaced-file check in isFileReplaced.
	 */
	private long expectedLength;

	public HashMap<String, String> getResponseHeaders() {
		return responseHeaders;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public Segment getSegment() {
		return segment;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	/**
	 * Non-forced calls keep the first error. For example, after a 404 is recorded, setError(609,
	 * ..., false) leaves 404 and its message in place.
	 */
	private void setError(int code, String msg, boolean force) {
		if (force || this.errorCode == 0) {
			this.errorCode = code;
			this.errorMessage = msg;
		}
	}

	public DownloadWorker(String url, Segment segment, DownloadRequest request,
						  int maxRetries, File file, long expectedLength, WorkerListener listener) {
		this.url = url;
		this.request = request;
		this.segment = segment;
		this.maxRetries = maxRetries;
		this.listener = listener;
		this.file = file;
		this.expectedLength = expectedLength;
		// Referer forwarding follows the request's cookieEnabled flag, not this worker's own
		// proxyEnabled field, which only gates the proxy.
		setAllowReferer(request.cookieEnabled);
	}

	/**
	 * Returns false and notifies the listener if the worker is canceled (onCanceled) or the writer
	 * fails to open (onFileIoError). The cancel check and the setup run under the same lock that
	 * cancel uses to set its flag.
	 */
	public boolean start() {
		log("start", " isCanceled:" + this.canceled);
		boolean initResult;
		synchronized (this) {
			if (this.canceled) {
				this.listener.onCanceled(this);
				return false;
			}
			// Forced, so a retry starts without the previous attempt's error.
			this.setError(0, "", true);
			initResult = initWriter();
			if (initResult) {
				initConnection();
			}
		}
		if (!initResult) {
			log("start", "init failed:" + this.errorCode);
			notifyFileError();
			return false;
		}
		//启动HttpConnection
		this.connection.execute();
		return true;
	}

	private boolean initWriter() {
		boolean result = true;
		// The writer is reused across retries once it has opened; until an open succeeds, each
		// start creates one and opens the file at the segment position.
		if (this.writer == null || !this.writerOpened) {
			//获取writer
			this.writer = DownloadEngine.getFactories().getWriterFactory()
					.createWriter(this.request);
			long seek = this.segment.getCurrentPos();
			log("initWriter", "create new writer, seek:" + seek);
			// A negative position is clamped so the file is opened from its start.
			if (seek < 0L) {
				seek = 0L;
			}
			int statusCode = this.writer.open(this.file, seek, this);
			// Forced, so the writer's result replaces any earlier code. writerOpened is true only
			// for status 0, so a failed open makes the next start create a new writer.
			this.setError(statusCode, this.writer.getLastError(), true);
			this.writerOpened = statusCode == 0;
			if (statusCode != 0) {
				result = false;
			}
		}
		return result;
	}

	private void initConnection() {
		DownloadContext dc = DownloadEngine.getFactories();
		//获取HttpConnection对象
		this.connection = dc.getConnectionFactory().createConnection(this, this.request);
		this.connection.setTimeout(request.connectTimeout, request.readTimeout);
		String proxy = dc.getProxy();
		// The proxy is applied only when this worker enables it and the factory supplies a
		// non-empty one.
		if (this.proxyEnabled && !TextUtils.isEmpty(proxy)) {
			this.connection.setProxy(proxy);
		}
		Map<String, String> headers = this.request.extraHeaders;
		if (headers != null && headers.size() > 0) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				String key = entry.getKey();
				// Any case of Referer is dropped unless allowReferer is set; all other headers
				// pass through.
				if (this.allowReferer
						|| !"Referer".equalsIgnoreCase(key)) {
					this.connection
						.addHeader(key, entry.getValue());
				}
			}
		}

		if (this.segment.isResumable()) {
			String range = this.buildRangeHeader(this.segment);
			this.connection.addHeader("Range", range);
		}

		//method
		this.connection.setMethod(this.request.method);
		if (this.request.method == ConnectionTypes.RequestMethod.POST) {
			this.connection.setPostData(this.request.postData);
		}
		//url
		this.connection.setUrl(this.getUrl());
		// An expected receive length is set only for a positive segment size.
		if(this.segment.getSize() > 0) {
			this.setExpectRecvLen(this.segment.getSize());
		}
	}

	/**
	 * A negative end means open-ended and is left as is; otherwise rangeEndOffset is added, e.g. end
	 * 999 with offset 100 gives 1099.
	 */
	private long computeRangeEnd() {
		long e = this.segment.getEnd();
		if (e >= 0) {
			e += this.rangeEndOffset;
		}
		return e;
	}

	/**
	 * For example, position 500 and end 999 give "bytes=500-999" with offset 0, and
	 * "bytes=500-1099" with offset 100. An end of -1 gives "bytes=500-". The end is compared to
	 * the start before the offset is added.
	 */
	private String buildRangeHeader(Segment segment) {
		StringBuilder r = new StringBuilder();
		r.append("bytes=");
		long s = segment.getCurrentPos();
		long e = segment.getEnd();
		if (s >= 0L) {
			r.append(s);
		}

		r.append("-");
		if (e >= 0L && e >= s) {
			r.append(this.computeRangeEnd());
		}

		return r.toString();
	}

	/**
	 * If the connection or writer has not been created yet, only the flag is set.
	 */
	public void cancel() {
		if (this.canceled) {
			return;
		}

		synchronized(this) {
			this.canceled = true;
		}
		log("cancel", " Worker:" + this + " mConnection:" + this.connection
				+ " mWriter:" + this.writer);
		if (this.connection != null) {
			this.connection.cancel();
		}
		if (this.writer != null) {
			this.writer.close();
		}
	}

	public void setExpectRecvLen(long len) {
		if (this.connection != null) {
			DownloadLogger.debug("SetExpectRecvLen: " + this.segment + len);
			this.connection.setExpectRecvLength(len);
		}
	}

	public void setRedirectUrl(String url) {
		// A URL that HttpUtils does not treat as a network URL is ignored, and any earlier
		// redirect is kept.
		if (HttpUtils.isNetworkUrl(url)) {
			this.redirectUrl = url;
			this.urlUsed = false;
		}
	}

	public void setUrlUsed(boolean flag) {
		this.urlUsed = flag;
	}

	public void setAllowReferer(boolean allow) {
		this.allowReferer = allow;
	}

	public void setProxyEnabled(boolean enable) {
		this.proxyEnabled = enable;
	}

	public void setRangeEndOffset(int offset) {
		this.rangeEndOffset = offset;
	}

	/**
	 * The redirect is handed out once per setRedirectUrl. After setRedirectUrl(B), the first call
	 * returns B and later calls return the original url.
	 */
	public String getUrl() {
		if (!this.urlUsed && this.redirectUrl != null) {
			log("getUrl", "redirect url:" + this.redirectUrl);
			this.urlUsed = true;
			return this.redirectUrl;
		}
		this.urlUsed = true;
		return this.url;
	}

	public int getRetryCount() {
		return this.retryCount;
	}

	@Override
	public boolean canReceive() {
		// Status and headers are stored before the check, so the getters reflect a rejected
		// response too.
		this.statusCode = this.connection.getResponseCode();
		long contentLength = this.connection.getContentLength();
		log("onConnectionResp", "statusCode:" + this.statusCode
				+ " contentLength:" + contentLength);
		this.responseHeaders = this.connection.getResponseHeaders();
		long contentRangeLength = this.connection.getContentRangeLength();
		if (!this.checkResponse(this.statusCode, this.segment,
				this.responseHeaders)) {
			// Returning false makes the listener receive onError with the error recorded by
			// checkResponse.
			this.notifyError();
			return false;
		}
		this.listener.onResponse(this, this.statusCode,
				contentLength, contentRangeLength,
				this.responseHeaders);
		return true;
	}

	/**
	 * The checks run in order: success status, then replaced file, then Content-Range. A missing
	 * Content-Range is accepted only when the segment's current position is 0 or less; otherwise
	 * error 608 is set.
	 */
	private boolean checkResponse(int statusCode, Segment segment,
								  HashMap<String, String> headers) {
		if (!HttpUtils.isSuccessStatus(statusCode)) {
			log("checkHttpResp", "status code invalid: " + statusCode);
			this.setError(statusCode, "", false);
			return false;
		} else if (this.isFileReplaced()) {
			return false;
		} else {
			HttpUtils.ContentRange range = null;

			try {
				String contentRangeHeader = HttpUtils.getHeaderIgnoreCase(
						"Content-Range",
						this.connection.getResponseHeaders());
				range = HttpUtils.parseContentRange(contentRangeHeader);
			} catch (Exception err) {
				log("checkHttpResp", "invalid content-range format: " + err);
			}

			if (range == null) {
				if (segment.getCurrentPos() > 0L) {
					log("checkHttpResp",
							"Worker onConnectionResponse unexpected 200");
					this.setError(608,
							"st:" + statusCode, false);
					return false;
				}
			} else if (!this.checkRange(range)) {
				return false;
			}

			return true;
		}
	}

	private boolean isFileReplaced() {
		long len = this.connection.getContentLength();
		long rangeLen = this.connection.getContentRangeLength();
		// The Content-Range total is preferred over Content-Length. For example, with an expected
		// length of 1000, a Content-Range total of 1000 and a Content-Length of 500, the file
		// counts as unchanged.
		len = rangeLen >= 0L ? rangeLen : len;
		if (this.expectedLength > 0L && len >= 0L
				&& this.expectedLength != len) {
			log("isFileReplaceBySvr", "expect:" + this.expectedLength
					+ " returned:" + len);
			this.setError(610, "repfile expec:" + this.expectedLength
					+ " actu:" + len, false);
			return true;
		} else {
			return false;
		}
	}

	// A resumed segment must start at the current position; a fresh one may have no start or start at 0
	private boolean checkRange(HttpUtils.ContentRange range) {
		boolean suc;
		// Example: a resumable segment at 500 with "bytes 500-999/1000" passes because start
		// equals 500 and 999 ≤ 1000. A negative length fails in every case.
		if (range.length >= 0L
				&& (this.segment.isResumable()
						&& range.start == this.segment.getCurrentPos()
						&& range.end <= range.length
						|| !this.segment.isResumable()
						&& (range.start == -1L
						|| range.start == 0L && range.end <= range.length))) {
			suc = true;
		} else {
			suc = false;
		}

		if (suc) {
			this.setError(0, "", false);
		} else {
			this.setError(609,
					"range exp:" + range, false);
		}

		return suc;
	}

	@Override
	public void onDataReceived(DataBuffer buffer) {
		// Any received data resets the count, so maxRetries bounds consecutive attempts that got
		// no data.
		this.retryCount = 0;
		this.listener.onDataReceived(this, buffer.length, buffer);
	}

	public DataWriter getWriter() {
		return this.writer;
	}

	@Override
	public void onConnectionError(int errorCode, String msg) {
		log("onConnectionErr", "code:" + errorCode + " msg:" + msg
				+ " isCanceled:" + this.canceled);
		// Non-forced, so an error already recorded, such as a bad status from checkResponse, is
		// the one reported.
		this.setError(errorCode, msg, false);
		this.notifyError();
	}

	@Override
	public void onRedirect(String url) {
		log("onConnectionRedirect", " url:" + url
				+ " isCanceled:" + this.canceled);
		this.setRedirectUrl(url);
		this.listener.onRedirect(this, url);
	}

	@Override
	public void onFinished(HttpConnection httpConnection) {
		log("onConnectionCanceled", null);
	}

	@Override
	public void onSuccess(HttpConnection httpConnection) {
		log("onConnectionRecvFinished", " isCanceled" + canceled);
		this.notifyFinished();
	}

	public boolean isRetryExhausted() {
		// Compares the count kept by retry and reset by onDataReceived against the limit set in
		// the constructor or setMaxRetries.
		return this.retryCount >= this.maxRetries;
	}

	public boolean retry() {
		log("retry", "currentCount:" + this.retryCount + " max:" + this.maxRetries
				+ " mIsCanceled:" + this.canceled);
		// The count grows after start returns, whatever start's result was, and this method
		// returns true in every case.
		this.start();
		++this.retryCount;
		return true;
	}

	public boolean isCanceled() {
		return this.canceled;
	}

	private void notifyError() {
		this.listener.onError(this, this.errorCode, this.errorMessage);
	}

	private void notifyFileError() {
		this.listener.onFileIoError(this, this.errorCode, this.errorMessage);
	}

	private void notifyFinished() {
		this.listener.onFinished(this);
	}

	public void log(String functionName, String msg) {
		// Produces lines such as "[Worker][start][name][segment] msg". The tag is empty without a
		// request, and an empty msg is omitted.
		String tag = "";
		if (this.request != null) {
			tag = this.request.name;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("[Worker]");
		sb.append("[").append(functionName).append("]");
		sb.append("[").append(tag).append("]");
		sb.append("[").append(this.segment).append("]");
		if (!TextUtils.isEmpty(msg)) {
			sb.append(msg);
		}

		DownloadLogger.info(sb.toString());
	}

	@Override
	public String toString() {
		return "" + this.segment;
	}

	@Override
	public void onError(int errorCode, String msg) {
		log("onFileIoError", "code:" + errorCode + " msg:" + msg);
		// Forced, so a writer failure replaces any connection error before onFileIoError is sent.
		setError(errorCode, msg, true);
		notifyFileError();
	}

	@Override
	public void onProgress(int progress) {
		this.listener.onProgress(this, progress);
	}

	@Override
	public void onComplete() {
		// The writer's completion is reported to the listener as onCanceled.
		this.listener.onCanceled(this);
	}

	/**
	 * Each callback passes the worker, so one listener can serve several segments and read their
	 * state through the getters.
	 */
	public interface WorkerListener {
		void onResponse(DownloadWorker worker, int statusCode,
						long contentLength, long contentRangeLength, HashMap<String, String> headers);

		void onDataReceived(DownloadWorker worker, int dataLen, DataBuffer buffer);

		void onError(DownloadWorker worker, int errorCode, String errorMsg);

		void onFileIoError(DownloadWorker worker, int errorCode, String errorMsg);

		void onRedirect(DownloadWorker worker, String url);

		void onFinished(DownloadWorker worker);

		void onCanceled(DownloadWorker worker);

		void onProgress(DownloadWorker worker, int progress);
	}
}
