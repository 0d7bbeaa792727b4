/*
 * Request methods a connection can send, GET or POST.
 */
package com.uc.browser.download.downloader.impl.connection;

public class ConnectionTypes {
    public enum RequestMethod {
        GET, POST
    }
}
