/*
 * Supplies the downloader's pluggable factories for HTTP connections, file writers and segment
 * strategies, plus user-agent and proxy settings. Each factory field stays null until its getter
 * fills it with a default and is reused after that. The class has no setter, so callers always get
 * these defaults.
 */
package com.uc.browser.download.downloader;

import com.uc.browser.download.downloader.impl.connection.HttpConnection;
import com.uc.browser.download.downloader.impl.connection.HttpUrlConnection;
import com.uc.browser.download.downloader.impl.segment.SegmentStrategy;
import com.uc.browser.download.downloader.impl.segment.SegmentStrategyFactory;
import com.uc.browser.download.downloader.impl.writer.DataWriter;
import com.uc.browser.download.downloader.impl.writer.FileWriter;

public class DownloadContext {

    public interface ConnectionFactory {

        HttpConnection createConnection(HttpConnection.ConnectionListener listener, DownloadRequest request);

    }

    public interface StrategyFactory {

        SegmentStrategy createStrategy();

        SegmentStrategy createStrategy(int mode);

    }

    public interface WriterFactory {

        DataWriter createWriter(DownloadRequest request);

    }

    private ConnectionFactory connectionFactory;

    private WriterFactory writerFactory;

    private StrategyFactory strategyFactory;

    /**
     * Private, static and not assigned anywhere in the class, so getUserAgent returns null for
     * every instance.
     */
    private static String userAgent;

    public DownloadContext() {

    }

    public ConnectionFactory getConnectionFactory() {
        if (connectionFactory == null) {
            connectionFactory = new ConnectionFactory() {

                @Override
                public HttpConnection createConnection(HttpConnection.ConnectionListener listener, DownloadRequest request) {
                    // The request argument is unused; each call builds a new HttpUrlConnection
                    // from the listener alone.
                    return new HttpUrlConnection(listener);
                }

            };
        }
        return connectionFactory;
    }

    /**
     * The default writer factory ignores the request and gives each call a new FileWriter.
     */
    public WriterFactory getWriterFactory() {
        if (writerFactory == null) {
            writerFactory = new WriterFactory() {

                @Override
                public DataWriter createWriter(DownloadRequest request) {
                    return new FileWriter();
                }

            };
        }
        return writerFactory;
    }

    public StrategyFactory getStrategyFactory() {
        if (strategyFactory == null) {
            // SegmentStrategyFactory serves as the StrategyFactory, so both createStrategy forms
            // come from it.
            strategyFactory = new SegmentStrategyFactory();
        }
        return strategyFactory;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * "host[:port]"; no proxy is configured, so this is null.
     */
    public String getProxy() {
        return null;
    }

}
