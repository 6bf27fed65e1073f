// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): XSDK, the entry that hands out the SDK interface.
package com.xgame.xsdk;

import android.app.Activity;

public class XSDK {

    public static void getSdkInterface(Activity activity, Callback callback) {
        callback.onCallBack(new SdkInterface(activity));
    }
}
