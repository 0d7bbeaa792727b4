package com.elravo.sdk.business.ad;

import com.elravo.api.AdError;

/**
 * Whether an ad fetch could start, and its error when not.
 */
public class FetchResult {

    public boolean success;
    /**
     * Read only when success is false; the fields start as false and null.
     */
    public AdError error;
}
