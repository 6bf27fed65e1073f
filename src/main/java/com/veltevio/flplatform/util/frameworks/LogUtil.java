/*
 * Sends debug-level messages to logcat under the fixed tag LogUtil.
 */
package com.veltevio.flplatform.util.frameworks;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
