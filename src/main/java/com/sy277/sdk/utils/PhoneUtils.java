package com.sy277.sdk.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the app context the SDK was initialised with, for the helpers whose callers pass none
 * (CacheManager, OkHttpHelper.download).
 */
public class PhoneUtils {

    private static Context context;

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
