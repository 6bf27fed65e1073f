// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): Callback, which receives the SDK interface.
package com.xgame.xsdk;

public interface Callback {
    void onCallBack(SdkInterface sdkInterface);
}
