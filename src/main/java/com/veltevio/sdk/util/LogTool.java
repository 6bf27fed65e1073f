/*
 * Thin static wrapper passing a tag and message to Android's info-level Log.
 */
package com.veltevio.sdk.util;

import android.util.Log;

public class LogTool {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
