package com.elravo.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work of the SDK. Thread type 0 is the worker pool.
 */
public class ThreadUtil {

    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        WORKER.execute(runnable);
    }

    public static void executeByType(int type, Runnable runnable) {
        runOnThread(type, runnable);
    }

    public static void runOnThread(int type, Runnable runnable) {
        execute(runnable);
    }
}
