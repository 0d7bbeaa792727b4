package com.elravo.api.delegate;

import java.util.List;

/**
 * The host's side of the SDK's crash handler: whether a splash shows, and the cache files (under
 * the app's data directory) to delete when one crashes.
 */
public interface IExceptionHandlerCallback {

    List<String> tobeClearedCaches();

    /**
     * Lets a crash policy act differently while a splash is on screen.
     */
    boolean isSplashShowing();
}
