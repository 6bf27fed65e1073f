/*
 * Runs work on the main thread, at once when the caller is already on it, or on one shared cached
 * thread pool.
 */
package com.sy277.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    /**
     * The cached pool reuses idle threads and creates new ones with no upper limit; nothing here
     * shuts it down.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    /** runs now when called on the main thread, else posts to it */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // A new Handler is made for each call, and the runnable runs later in the main queue's
            // order.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void runOnIOThread(Runnable runnable) {
        IO.execute(runnable);
    }
}
