package com.elravo.sdk.common.net.request;

public interface HttpCallback {

    /**
     * Any HTTP status; the callee checks the code.
     */
    void onResponse(HttpResponse response);

    /**
     * For a request that could not be sent or read; there is no HTTP status then.
     */
    void onRequestError(HttpRequest request, NetError error);
}
