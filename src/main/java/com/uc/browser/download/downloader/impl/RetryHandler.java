/*
 * Decides whether a failed download is retried and after what delay, counting granted retries
 * against a limit of 3 by default with a fixed 3000 delay.
 */
package com.uc.browser.download.downloader.impl;

import com.uc.browser.download.downloader.DownloadEngine;
import com.uc.browser.download.downloader.DownloadLogger;
import com.uc.browser.download.downloader.impl.util.NetworkUtils;

public class RetryHandler {
	private int maxRetries;

	private int retryCount;

	private int retryDelay;

	public RetryHandler() {
		this.maxRetries = 3;
		this.retryCount = 0;
		this.retryDelay = 3000;
	}

	public void reset() {
		this.retryCount = 0;
	}

	public int getRetryCount() {
		return this.retryCount;
	}

	public int getMaxRetries() {
		return this.maxRetries;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	/**
	 * Returns -1 for no retry, otherwise the delay. Only granted retries are counted, so with the
	 * defaults the fourth retryable error returns -1 until reset. A lost network returns -1
	 * without counting.
	 */
	public int shouldRetry(int errorCode) {
		boolean netWorkConnected = NetworkUtils.isNetworkConnected(DownloadEngine.getContext());
		DownloadLogger.info("shouldRetry errorCode:" + errorCode + " netWorkConnected:" + netWorkConnected);
		if (!netWorkConnected) {
			return -1;
		}

		// These errors are never retried
		switch (errorCode) {
		case 601:
		case 602:
		case 612:
		case 803:
			return -1;
		}

		if (errorCode >= 700 && errorCode <= 799) {
			DownloadLogger.info("FILE IO ERROR, NO NEED RETRY");
			return -1;
		}

		if (this.retryCount >= this.maxRetries) {
			DownloadLogger.info("Retry reached to max count, no need retry");
			return -1;
		} else {
			this.retryCount++;
			int delay = getDelay(errorCode);
			DownloadLogger.info("RetryHandler retry count:" + this.retryCount + " retry"
					+ ", delay:" + delay);
			return delay;
		}
	}

	/**
	 * The code is ignored, so every retry waits retryDelay.
	 */
	public int getDelay(int errorCode) {
		return this.retryDelay;
	}
}
