package com.elravo.api;

/**
 * Decides for the host whether a level with check_cache_switch 1 is still requested.
 */
public interface ICustomAdnLevelDelegate {

    /**
     * False skips the level for this request.
     */
    boolean needCreate(boolean marketHighPriority);
}
