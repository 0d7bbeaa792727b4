package com.elravo.sdk.business.cache;

/**
 * Takes back a network's unused inventory for a later request.
 */
public interface RecycleService {
}
