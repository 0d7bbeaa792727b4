/*
 * Carries the text of a failed request's exception to HttpCallback.onRequestError.
 */
package com.elravo.sdk.common.net.request;

public class NetError {

    private final String message;

    public NetError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
