/*
 * Decides whether the app runs in an emulator by copying eight Build fields into a map keyed by
 * their system-property names, lower-casing each value and looking for any mark as a substring.
 * The verdict and the map go to the callback within the same call, on the caller's thread; nothing
 * is cached, so every call reads the fields again.
 */
package com.sy277.sdk.emulator;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.TreeMap;

/**
 * Tells an emulator from a device by the build properties emulator images carry.
 */
public class EmulatorCheckUtil {

    private static final EmulatorCheckUtil instance = new EmulatorCheckUtil();

    public static EmulatorCheckUtil getSingleInstance() {
        return instance;
    }

    /** lower-case marks of emulator builds (AOSP emulator, Genymotion, BlueStacks, ...) */
    private static final String[] MARKS = {"generic", "emulator", "google_sdk", "sdk_gphone", "goldfish",
            "ranchu", "vbox86", "genymotion", "bluestacks", "ttvm"};

    public void readSysProperty(Context context, EmulatorMapCallback callback) {
        // A TreeMap keeps the properties sorted by name for the callback.
        TreeMap<String, String> props = new TreeMap<>();
        props.put("ro.build.fingerprint", Build.FINGERPRINT);
        props.put("ro.product.model", Build.MODEL);
        props.put("ro.product.manufacturer", Build.MANUFACTURER);
        props.put("ro.product.brand", Build.BRAND);
        props.put("ro.product.device", Build.DEVICE);
        props.put("ro.product.name", Build.PRODUCT);
        props.put("ro.hardware", Build.HARDWARE);
        props.put("ro.product.board", Build.BOARD);
        boolean isEmulator = false;
        for (String value : props.values()) {
            String v = value == null ? "" : value.toLowerCase(Locale.US);
            for (String mark : MARKS) {
                // One hit in any field is enough; a HARDWARE of ranchu, for example, makes the
                // result true.
                if (v.contains(mark)) {
                    isEmulator = true;
                }
            }
        }
        if (callback != null) callback.onResult(isEmulator, props);
    }
}
