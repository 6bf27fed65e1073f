package com.sy277.sdk.utils;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ZipTools {
    /**
     * @return the zip comment of the installed apk, or null when it has none or can't be read
     */
    public static String readComments(Context context) {
        try (ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir)) {
            return zip.getComment();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
