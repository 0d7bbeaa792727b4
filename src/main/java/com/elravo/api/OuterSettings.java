package com.elravo.api;

/**
 * Settings the host app hands to the SDK.
 */
public interface OuterSettings {

    /**
     * True keeps the legacy single-file config store.
     */
    boolean forceUseOldModel();

    /**
     * True lets the SDK watch for clicks no user made.
     */
    default boolean isOpenClickDectiv() {
        // Off unless the host overrides it.
        return false;
    }
}
