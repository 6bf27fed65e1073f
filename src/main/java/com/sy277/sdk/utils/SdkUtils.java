/*
 * Resolves two channel values, tgid and pf, into static fields that start with fixed defaults.
 * readApkComment prefers a JSON string from ZipTools.readComments. When that string is empty, it
 * scans the APK's zip entries for META-INF marker entries whose names carry the value after the
 * first underscore. getTgid(Context) uses the APK scan and, when that gives nothing, a value
 * cached by ACache under PLATFORM_APP_TGID.
 */
package com.sy277.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.sy277.sdk.model.ACache;
import com.sy277.sdk.model.CacheManager;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {

    private static String default_tgid = "ea0000002";
    private static String default_pf = "277sy";
    /**
     * When non-empty, geTgidFromApk returns it without scanning the APK.
     */
    public static String toutiaoChannelId=null;//解析头条渠道号
    private static final String TARGET_TGID = "PLATFORM_APP_TGID";
    private static String tgid = default_tgid;
    private static String pf = default_pf;

    public static String getTgid() {
        return tgid;
    }

    public static String getPf() {
        return pf;
    }

    /**
     * 读取 apk tgid pf
     *
     * @param context Context
     * @return 读取是否成功
     */
    public static boolean readApkComment(Context context) {
        // True only when the JSON parses; the APK-scan path still updates tgid and pf but returns
        // false.
        boolean isReadSuccess = false;
        String data = ZipTools.readComments(context);
        if (TextUtils.isEmpty(data)) {
            tgid = geTgidFromApk(context);
            pf = getPlatformFromApk(context);
        } else {
            try {
                JSONObject json = new JSONObject(data);
                // optString keeps the current value when a key is missing, so partial JSON keeps
                // the old or default values.
                tgid = json.optString("tgid", tgid);
                pf = json.optString("pf", pf);
                isReadSuccess = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isReadSuccess;
    }

    public static String geTgidFromApk(Context context) {
        String tgid;
        if (!TextUtils.isEmpty(toutiaoChannelId)){
            tgid=toutiaoChannelId;
        }else{
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            String key = "META-INF/cychannel";
            String ret = "";
            ZipFile zipfile = null;
            try {
                zipfile = new ZipFile(sourceDir);
                Enumeration<?> entries = zipfile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = ((ZipEntry) entries.nextElement());
                    String entryName = entry.getName();
                    // The first entry in zip order whose name starts with the key wins; the
                    // startsWith test matches names such as META-INF/cychannel_x.
                    if (entryName.startsWith(key)) {
                        ret = entryName;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (zipfile != null) {
                        zipfile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Everything after the first underscore is kept: META-INF/cychannel_ab_c splits so
            // split[0] has length 18 and substring(19) gives ab_c. With no match, ret is empty,
            // the split has one element, and the default is used.
            String[] split = ret.split("_");



            tgid = default_tgid;
            if (split != null && split.length >= 2) {
                tgid = ret.substring(split[0].length() + 1);
            }
        }
        return tgid;
    }

    public static String getPlatformFromApk(Context context) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String key = "META-INF/pf";
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(key)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Same rule as the tgid scan: the text after the first underscore, or default_pf when no
        // entry matches or its name has no underscore.
        String[] split = ret.split("_");
        String pf = default_pf;
        if (split != null && split.length >= 2) {
            pf = ret.substring(split[0].length() + 1);
        }
        return pf;
    }


    /**
     * Differs from getTgid() by rescanning the APK instead of returning the stored field; a null
     * from the cache becomes the empty string.
     */
    public static String getTgid(Context context) {
        String tgid = geTgidFromApk(context);
        if (TextUtils.isEmpty(tgid)) {
            tgid = getPlatformAppTgid();
            if (null == tgid) {
                tgid = "";
            }
        }
        return tgid;
    }

    /**
     * Any failure while reaching the cache, and any empty cached value, gives the empty string.
     */
    private static String getPlatformAppTgid() {
        String tgid = "";
        try {
            File cacheDir = CacheManager.getInstance().getDataCacheFileDir();
            tgid = ACache.get(cacheDir).getAsString(TARGET_TGID);
            if (TextUtils.isEmpty(tgid)) {
                tgid = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            tgid = "";
        }
        return tgid;
    }
}
