/*
 * A single background thread that runs submitted Runnables one at a time, in submission order,
 * from an unbounded queue. This order is what lets a writer's buffers reach the file in sequence
 * and its close run after them.
 */
package com.uc.browser.download.downloader.impl.writer;

import java.util.concurrent.LinkedBlockingQueue;

public class IoThread {

    private static final IoThread instance = new IoThread();

    public static IoThread getInstance() {
        return instance;
    }

    private Thread thread;

    private LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();


    private IoThread() {

    }

    static {
        // Runs after instance is assigned, so the thread starts as soon as the class loads;
        // loopRunnable is already set because instance fields are initialised when the constructor
        // runs.
        instance.startThread();
    }


    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The thread runs for the life of the process; only an interrupt, seen at take,
                // ends the loop.
                while (true) {
                    Runnable take = taskQueue.take();
                    // A task that throws is dropped; the loop goes on with the next one.
                    try {
                        take.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    };


    private void startThread() {
        thread = new Thread(loopRunnable, "DownloadFileIoThread");
        thread.start();
    }

    public void submit(Runnable runner) throws InterruptedException {
        // The queue has no capacity bound, so put never waits for space; it throws only if the
        // caller is interrupted.
        taskQueue.put(runner);
    }


}
