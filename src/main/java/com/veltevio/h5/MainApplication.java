/*
 * Application class that only extends the SDK's base application, adding no behaviour.
 */
package com.veltevio.h5;

import com.quicksdk.QuickSdkApplication;

public class MainApplication extends QuickSdkApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
