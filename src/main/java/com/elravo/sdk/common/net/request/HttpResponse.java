/*
 * Holds a finished request's status code and body bytes, along with the request it came from so
 * callbacks can reach its requestData.
 */
package com.elravo.sdk.common.net.request;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class HttpResponse {

    private final HttpRequest request;
    private final int code;
    private final Body body;

    public HttpResponse(HttpRequest request, int code, byte[] bytes) {
        this.request = request;
        this.code = code;
        this.body = new Body(bytes);
    }

    public int getCode() {
        return code;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {

        private final byte[] bytes;

        Body(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * A null body, from an error status with no error stream, throws here, so callers that
         * catch IOException treat it like a failed read; otherwise the same array is returned, not
         * a copy.
         */
        public byte[] getBytes() throws IOException {
            if (bytes == null) {
                throw new IOException("no body");
            }
            return bytes;
        }

        public String getString() throws IOException {
            return new String(getBytes(), StandardCharsets.UTF_8);
        }
    }
}
