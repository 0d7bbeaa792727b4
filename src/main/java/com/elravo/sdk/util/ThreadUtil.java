package com.elravo.sdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work by thread type: type 2 is the main thread, any other type a shared worker thread.
 * execute with any other type runs work in the background pool.
 */
public class ThreadUtil {

    private static final int TYPE_MAIN = 2;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first non-main post and kept afterwards. Reads and writes happen under the
     * class lock.
     */
    private static Handler workerHandler;
    /**
     * Threads are made on demand and reused. Idle ones end after a while.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void post(int type, Runnable runnable) {
        postDelayed(type, runnable, 0);
    }

    public static void postDelayed(int type, Runnable runnable, long delayMillis) {
        // A delay of 0 still queues the runnable. It never runs inline, even when called on the
        // target thread.
        handler(type).postDelayed(runnable, delayMillis);
    }

    /**
     * Drops a posted runnable that has not run yet, whatever its thread type.
     */
    public static synchronized void remove(Runnable runnable) {
        // Only the same Runnable instance is matched.
        mainHandler.removeCallbacks(runnable);
        if (workerHandler != null) {
            workerHandler.removeCallbacks(runnable);
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void execute(int type, Runnable runnable) {
        if (type == TYPE_MAIN) {
            post(type, runnable);
        } else {
            executor.execute(runnable);
        }
    }

    /**
     * Synchronized so that concurrent first calls start only one worker thread.
     */
    private static synchronized Handler handler(int type) {
        if (type == TYPE_MAIN) {
            return mainHandler;
        }
        if (workerHandler == null) {
            HandlerThread thread = new HandlerThread("ThreadUtil-worker");
            // The thread must be started before getLooper, which waits until its looper exists.
            thread.start();
            workerHandler = new Handler(thread.getLooper());
        }
        return workerHandler;
    }
}
