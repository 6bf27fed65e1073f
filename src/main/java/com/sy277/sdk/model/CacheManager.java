package com.sy277.sdk.model;

import android.content.Context;

import com.sy277.sdk.utils.PhoneUtils;

import java.io.File;

/**
 * The SDK's cache folders, under the context PhoneUtils.init was given.
 */
public class CacheManager {

    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    /** downloaded apks: &lt;external cache&gt;/apk */
    public File getApkDir() {
        return dir(PhoneUtils.getContext().getExternalCacheDir(), "apk");
    }

    /** small data files (ACache): &lt;cache&gt;/data */
    public File getDataCacheFileDir() {
        return dir(PhoneUtils.getContext().getCacheDir(), "data");
    }

    private File dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }
}
