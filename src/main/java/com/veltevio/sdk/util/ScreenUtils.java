package com.veltevio.sdk.util;

import android.content.res.Configuration;
import android.content.res.Resources;

public class ScreenUtils {

    /** Whether the device is in landscape now. */
    public static boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
