/*
 * Builds one error-level log entry per call from an optional thread name, a few caller stack
 * frames and the message, shaped by a single shared Settings that init hands out for chained
 * changes.
 */
package com.sy277.sdk.log;

import android.util.Log;

/**
 * SDK logger: Log.e under the tag "SY277SDK", silent at LogLevel.NONE.
 */
public class Debugger {

    public static final String TAG = "SY277SDK";

    private static final Settings settings = new Settings();

    public static Settings init() {
        return settings;
    }

    public static void e(String message) {
        // At NONE it returns before doing any string or stack work.
        if (settings.logLevel == LogLevel.NONE) return;
        StringBuilder sb = new StringBuilder();
        if (settings.showThreadInfo) {
            sb.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        // [0] getStackTrace, [1] this method, [2..] the callers
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Starts at index 2 and takes up to methodCount frames, stopping early if the trace is
        // shorter; the default of 2 gives indexes 2 and 3.
        for (int i = 2; i < trace.length && i < 2 + settings.methodCount; i++) {
            sb.append(trace[i]).append('\n');
        }
        Log.e(TAG, sb.append(message).toString());
    }

    public static class Settings {
        int methodCount = 2;
        boolean showThreadInfo = true;
        LogLevel logLevel = LogLevel.FULL;

        public Settings hideThreadInfo() {
            showThreadInfo = false;
            return this;
        }

        public Settings setMethodCount(int count) {
            // A negative count becomes 0, which prints no frames.
            methodCount = Math.max(count, 0);
            return this;
        }

        public Settings setLogLevel(LogLevel level) {
            logLevel = level;
            return this;
        }
    }
}
