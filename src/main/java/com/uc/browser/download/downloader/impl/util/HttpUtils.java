/*
 * Stateless helpers for the HTTP side of the downloader: scheme checks by prefix, Content-Range
 * parsing, header lookup, building a Host header value, and grouping response codes. Each method
 * stands alone.
 */
package com.uc.browser.download.downloader.impl.util;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class HttpUtils {

    /**
     * Matches a Content-Disposition value like attachment; filename="name", case-insensitively,
     * with the optional quote in group 1 and the name in group 2.
     */
    private static final Pattern filenamePattern = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);


    public static boolean isHttpUrl(String url) {
        return url != null
                && url.length() > 6
                && url.substring(0, 7).equalsIgnoreCase("http://");
    }

    public static boolean isFtpUrl(String url){
        return url != null && url.length() > 5 && url.substring(0, 6).equalsIgnoreCase("ftp://");
    }

    public static boolean isHttpsUrl(String url) {
        return url != null
                && url.length() > 7
                && url.substring(0, 8).equalsIgnoreCase("https://");
    }

    /**
     * True for an http, https or ftp prefix; other schemes, null and empty give false.
     */
    public static boolean isNetworkUrl(String url) {
        return url != null && url.length() != 0 && (isHttpUrl(url) || isHttpsUrl(url) || isFtpUrl(url));
    }

    public static ContentRange parseContentRange(String headerValue) {
        if (TextUtils.isEmpty(headerValue)) return null;
        String[] parts = headerValue.split(" ");
        if (parts.length != 2) return null;
        ContentRange ret = new ContentRange();
        ret.unit = parts[0];

        String[] rangeStr = parts[1].split("/");
        if (rangeStr.length != 2) return null;
        if ("*".equals(rangeStr[1])) {
            ret.length = -1;
        } else {
            try {
                ret.length = Long.parseLong(rangeStr[1]);
            } catch (NumberFormatException e) {
            }
        }

        if ("*".equals(rangeStr[0])) {
            ret.start = -1;
            ret.end = -1;
        } else {
            String[] range = rangeStr[0].split("-");
            if (range.length == 2) {
                try {
                    ret.start = Long.parseLong(range[0]);
                } catch (NumberFormatException e) {
                }
                try {
                    ret.end = Long.parseLong(range[1]);
                } catch (NumberFormatException e) {
                }
            }
        }
        return ret;
    }

    /**
     * Linear scan of the map; if keys differ only in case, whichever the map iterates first is
     * returned.
     */
    public static String getHeaderIgnoreCase(String key, HashMap<String, String> values) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (values == null || values.size() == 0) {
            return null;
        }
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (key.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * A missing header makes parseLong throw too, so that case also returns def.
     */
    public static long getHeaderLong(HttpURLConnection connection, String name, long def) {
        long ret = def;
        String valueStr = connection.getHeaderField(name);
        try {
            ret = Long.parseLong(valueStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean isSuccessStatus(int responseCode) {
        // 200, or 206 for a partial response to a range request.
        return responseCode == HttpURLConnection.HTTP_OK || responseCode == 206;
    }

    public static String buildHostHeader(URL url, boolean https) {
        String host;
        if (url.getHost().contains(":"))
            host = "[" + url.getHost() + "]";
        else
            host = url.getHost();
        int port = url.getPort();
        // The port is always written for HTTPS, the default one when the url has none.
        if (!https && (port == -1 || port == getDefaultPort(url.getProtocol()))) {
            return host;
        } else {
            return host + ":" + (port == -1 ? url.getDefaultPort() : port);
        }
    }

    /**
     * Case-sensitive: only lowercase "http" and "https" are known, anything else gives -1.
     */
    public static int getDefaultPort(String protocol) {
        if (protocol.equals("http"))
            return 80;
        else if (protocol.equals("https"))
            return 443;
        else
            return -1;
    }

    /**
     * Only spaces become %20; other characters pass through, and null or empty input comes back as
     * is.
     */
    public static String encodeSpaces(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.contains(" ")) {
            return url.replaceAll(" ", "%20");
        }
        return url;
    }

    public static boolean isRetryableStatus(int resCode) {
        // True for every 4xx code and for 608 and 610; 5xx and other codes give false.
        return (resCode >= 400 && resCode < 500) || resCode == 610 || resCode == 608;
    }

    /**
     * Fields left out of the header or failing to parse stay 0; -1 marks a "*".
     */
    public static class ContentRange {
        public String unit;
        public long start;
        public long end;
        public long length;

        @Override
        public String toString() {
            return unit + " " + start + "-" + end + "/" + length;
        }
    }


}
