/*
 * Runs posted tasks on one shared looper thread that starts lazily. post and postDelayed start it
 * on first use. quitThread stops it and clears the shared state, so the next post starts a fresh
 * thread.
 */
package com.welnetra.common.service;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread extends HandlerThread {
    private static volatile BackgroundThread instance;
    private static Handler handler;

    public BackgroundThread() {
        super("ThreadName", android.os.Process.THREAD_PRIORITY_DEFAULT);
    }

    public static void quitThread() {
        if (instance != null) {
            instance.quit();
            instance = null;
            handler = null;
        }
    }

    public static void post(Runnable runnable) {
        ensureStarted();
        handler.post(runnable);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        ensureStarted();
        handler.postDelayed(r, delayMillis);
    }

    /**
     * Double-checked start: the lock stops two callers from creating two threads, and the handler
     * is assigned before the instance is published.
     */
    public static void ensureStarted() {
        if (instance == null) {
            synchronized (BackgroundThread.class) {
                if (instance == null) {
                    BackgroundThread thread = new BackgroundThread();
                    thread.start();
                    handler = new Handler(thread.getLooper());
                    instance = thread;
                }
            }
        }
    }

    public static void removeCallbacks(Runnable r) {
        if (handler != null && r != null) {
            handler.removeCallbacks(r);
        }
    }
}
