/*
 * Gives the downloader static logging methods at four levels that forward to a LogSink. The sink
 * is a default that formats the message with String.format when arguments are given and writes to
 * Android Log at the matching level. The deprecated one-argument overloads log under a fixed tag.
 */
package com.uc.browser.download.downloader;

import android.util.Log;

public class DownloadLogger {

    public interface LogSink {

        void error(String tag, String message, Object... args);

        void warn(String tag, String message, Object... args);

        void info(String tag, String message, Object... args);

        void debug(String tag, String message, Object... args);

    }

    private static LogSink defaultSink = new LogSink() {

        @Override
        public void info(String tag, String message, Object... args) {
            // Formatting happens only when arguments are present: info("Net", "got %d bytes", 512)
            // logs "got 512 bytes". A message without arguments is logged as written, so a lone %
            // is kept as is. A pattern that does not match its arguments makes String.format
            // throw.
            if (args != null && args.length != 0) {
                message = String.format(message, args);
            }
            Log.i(tag, message);
        }

        @Override
        public void debug(String tag, String message, Object... args) {
            if (args != null && args.length != 0) {
                message = String.format(message, args);
            }
            Log.d(tag, message);
        }

        @Override
        public void warn(String tag, String message, Object... args) {
            if (args != null && args.length != 0) {
                message = String.format(message, args);
            }
            Log.w(tag, message);
        }

        @Override
        public void error(String tag, String message, Object... args) {
            if (args != null && args.length != 0) {
                message = String.format(message, args);
            }
            Log.e(tag, message);
        }
    };

    /**
     * Private and assigned only here, so every static method below uses the default sink.
     */
    private static LogSink sink = defaultSink;

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void error(String tag, String message, Object... args) {
        if(sink != null) {
            sink.error(tag, message, args);
        }
    }

    public static void warn(String tag, String message, Object... args) {
        if(sink != null) {
            sink.warn(tag, message, args);
        }
    }

    public static void info(String tag, String message, Object... args) {
        if(sink != null) {
            sink.info(tag, message, args);
        }
    }

    public static void debug(String tag, String message, Object... args) {
        if(sink != null) {
            sink.debug(tag, message, args);
        }
    }

    /**
     * The caller supplies the thread check; this method only turns false into an
     * IllegalStateException.
     */
    public static void assertOnMainThread(boolean onMainThread) {
        if(!onMainThread) {
            throw new IllegalStateException("not on main thread");
        }
    }

    //---------------------------------------------------------------------------
    // 兼容旧API

    @Deprecated
    public static void debug(String message) {
        // These pass an empty varargs array, so the message skips String.format and any % stays
        // literal.
        DownloadLogger.debug("CoreDownloader", message);
    }

    @Deprecated
    public static void info(String message) {
        DownloadLogger.info("CoreDownloader", message);
    }

    @Deprecated
    public static void warn(String message) {
        DownloadLogger.warn("CoreDownloader", message);
    }

    @Deprecated
    public static void error(String message) {
        DownloadLogger.error("CoreDownloader", message);
    }

}
