/*
 * Reads the running app's label, icon, version name and version code from the package manager. It
 * returns them in an immutable value object, or null when the package manager cannot find the
 * app's own package.
 */
package com.sy277.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class AppsUtils {

    /**
     * @return the running app's label, icon and version, or null if the package is not found
     */
    public static AppInfo getAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks for basic package info only, which already carries versionName and
            // versionCode.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo ai = context.getApplicationInfo();
            // The label and icon are resolved through the package manager, and the label's
            // CharSequence is turned into a String.
            return new AppInfo(ai.loadLabel(pm).toString(), ai.loadIcon(pm), pi.versionName, pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only printed, so callers must check the result for null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The fields are set once in the constructor. The constructor is package-private, so only code
     * in this package can create one.
     */
    public static class AppInfo {
        private final String name;
        private final Drawable icon;
        private final String versionName;
        private final int versionCode;

        AppInfo(String name, Drawable icon, String versionName, int versionCode) {
            this.name = name;
            this.icon = icon;
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        public String getName() {
            return name;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }
    }
}
