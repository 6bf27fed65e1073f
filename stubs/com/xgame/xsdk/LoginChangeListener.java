// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): LoginChangeListener.
package com.xgame.xsdk;

public interface LoginChangeListener {
    void onOnlySdkLogout();
}
