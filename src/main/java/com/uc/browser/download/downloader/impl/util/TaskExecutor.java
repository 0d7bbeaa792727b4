/*
 * Process-wide singleton that runs download work on a lazily built thread pool and schedules timed
 * callbacks on a main-thread Handler. execute sends work to the pool; postDelayed, postAtTime and
 * removeCallbacks all act on the same Handler, so a runnable posted there runs on the UI thread
 * and is cancelled by passing the same object.
 */
package com.uc.browser.download.downloader.impl.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();

    public static TaskExecutor getInstance(){
        return instance;
    }


    private Handler handler = new Handler(Looper.getMainLooper());

    private volatile ExecutorService executor;

    /**
     * Names threads DownloadWorker#1, #2 and so on, in the security manager's thread group or,
     * when none is installed, the creating thread's group.
     */
    private static class WorkerThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private final AtomicInteger threadCount = new AtomicInteger(1);

        WorkerThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the size to the platform default.
            return new Thread(group, r, "DownloadWorker#" + threadCount.getAndIncrement(), 0L);
        }
    }

    public void execute(Runnable runnable) {
        // Double-checked locking: the volatile field makes the pool built inside the lock visible
        // to threads that skip the lock.
        if (executor == null) {
            synchronized (this) {
                if (executor == null) {
                    // A SynchronousQueue buffers nothing, so each task goes to an idle thread or
                    // starts a new one and never waits in a queue; threads beyond the three core
                    // ones end after 30 idle seconds.
                    executor = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new WorkerThreadFactory());
                }
            }
        }
        executor.execute(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }

    public void postAtTime(Runnable runnable, long uptimeMillis) {
        handler.postAtTime(runnable, uptimeMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

}
