package com.elravo.sdk.util;

/**
 * A single-method interface, so callers may pass a lambda.
 */
public interface ClickHandler {

    /**
     * Opens url; failedLink, when set, is opened if url can't be.
     */
    void handleClick(String url, String failedLink);
}
