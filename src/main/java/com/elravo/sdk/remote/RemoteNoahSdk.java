package com.elravo.sdk.remote;

import com.elravo.api.InitCallback;
import com.elravo.api.SdkConfig;
import com.elravo.sdk.service.RemoteEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's entry: starts the engine and tells the init callbacks once it is up.
 */
public class RemoteNoahSdk {

    private static final List<InitCallback> callbacks = new ArrayList<>();
    private static volatile boolean initialized;

    public static void init(SdkConfig config) {
        // The engine's init returns before initialized is set, so isInitialized stays false while
        // it runs.
        RemoteEngine.getInstance().init(config);
        List<InitCallback> toTell;
        synchronized (callbacks) {
            // Set under the same lock registerInitCallback checks, so no callback can be queued
            // after the list is drained.
            initialized = true;
            toTell = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        // Run outside the lock; a callback that registers another is told at once, since
        // initialized is already true.
        for (InitCallback callback : toTell) {
            callback.onInitSuccess();
        }
    }

    /**
     * A callback registered after init is told at once.
     */
    public static void registerInitCallback(InitCallback callback) {
        synchronized (callbacks) {
            if (!initialized) {
                callbacks.add(callback);
                return;
            }
        }
        callback.onInitSuccess();
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
