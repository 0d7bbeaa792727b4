/*
 * Maps an I/O failure to a numeric connection error code for listeners.
 */
package com.uc.browser.download.downloader.impl.connection;

import com.uc.browser.download.downloader.DownloadLogger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ConnectionUtil {
    /**
     * Order matters: the message checks run before the subclass checks, so a ConnectException
     * whose message is "Connection reset" yields 820, not 811. Timeout and unknown-host exceptions
     * are not SocketExceptions, so they get their own branches, and any other IOException yields
     * 801.
     */
    public static int determineErrorCode(IOException ioe) {
        int code;
        if (ioe instanceof SocketTimeoutException) {
            code = 815;
        } else if (ioe instanceof SocketException) {
            String msg = ioe.getMessage();
            if ("Permission denied".equalsIgnoreCase(msg)) {
                code = 822;
            } else if ("Connection reset".equalsIgnoreCase(msg)) {
                code = 820;
            } else if (ioe instanceof NoRouteToHostException) {
                code = 805;
            } else if (ioe instanceof ConnectException) {
                code = 811;
            } else {
                code = 807;
            }
        } else if (ioe instanceof UnknownHostException) {
            code = 804;
        } else {
            code = 801;
        }
        DownloadLogger.debug("[ConnectionUtil][determineErrorCode] ioe:" + ioe + " code:" + code);
        return code;
    }
}
