// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): InitListener.
package com.xgame.xsdk;

public interface InitListener {
    void onInitCallback(InitMessage message);
}
