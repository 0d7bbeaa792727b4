/*
 * Builds requests to the SDK's servers: the params are serialized as UTF-8 JSON, AES-encrypted
 * when the key setting is present, and wrapped in an HttpRequest. isEncryptEnabled is checked
 * again when reading answers, so both directions agree.
 */
package com.elravo.sdk.common.net.request;

import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.util.CipherUtils;
import com.elravo.sdk.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class ReportRequests {

    /**
     * The SDK setting holding the AES key; when set, request and response bodies are encrypted.
     */
    public static final String AES_KEY_SETTING = "aes_key";

    public static HttpRequest createRequest(AdEngine engine, JSONObject params, String url, Map<String, Object> requestData) {
        byte[] body = params.toString().getBytes(StandardCharsets.UTF_8);
        if (isEncryptEnabled(engine)) {
            body = CipherUtils.aesEncrypt(body, engine);
        }
        return new HttpRequest(url, body, requestData);
    }

    public static boolean isEncryptEnabled(AdEngine engine) {
        return StringUtil.isNotEmpty(engine.getSdkConfig().getString(AES_KEY_SETTING, ""));
    }
}
