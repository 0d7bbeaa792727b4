package com.elravo.sdk;

public final class BuildConfig {

    /**
     * Per-ADN build constants, "key:name:value"; this build has none.
     */
    public static final String[] ADN_CONFIG_ENTRIES = {};
}
