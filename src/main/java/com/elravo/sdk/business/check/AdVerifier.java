package com.elravo.sdk.business.check;

import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.util.StringUtil;

/**
 * Checks a network's ad before it is served: its landing or conversion URL must be an http(s)
 * address.
 */
public class AdVerifier {

    public interface VerifyCallback {
        void onVerified(boolean success);
    }

    public static void verify(int adnId, String url, AdRequest request, VerifyCallback callback) {
        callback.onVerified(StringUtil.isNotEmpty(url) && (url.startsWith("http://") || url.startsWith("https://")));
    }
}
