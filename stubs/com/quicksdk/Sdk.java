// Stand-in for QuickSDK's Sdk class (plain stand-in): init checks the product code and key, lifecycle
// calls are recorded, exit answers through the exit notifier as if the player confirmed the channel's dialog.
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

public class Sdk {

    private static final Sdk sInstance = new Sdk();

    private String lastCall;

    public static Sdk getInstance() {
        return sInstance;
    }

    /** The last call the bridge made here ("init", "onResume", "exit", ...), for a run to read. */
    public String getLastCall() {
        return lastCall;
    }

    public void init(Activity activity, String productCode, String productKey) {
        lastCall = "init";
        if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
            QuickSDK.getInstance().getInitNotifier().onFailed("product code or key missing", "");
        } else {
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }

    public void onCreate(Activity activity) {
        lastCall = "onCreate";
    }

    public void onStart(Activity activity) {
        lastCall = "onStart";
    }

    public void onResume(Activity activity) {
        lastCall = "onResume";
    }

    public void onPause(Activity activity) {
        lastCall = "onPause";
    }

    public void onStop(Activity activity) {
        lastCall = "onStop";
    }

    public void onRestart(Activity activity) {
        lastCall = "onRestart";
    }

    public void onDestroy(Activity activity) {
        lastCall = "onDestroy";
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lastCall = "onActivityResult";
    }

    public void onNewIntent(Intent intent) {
        lastCall = "onNewIntent";
    }

    public void exit(Activity activity) {
        lastCall = "exit";
        QuickSDK.getInstance().getExitNotifier().onSuccess();
    }
}
