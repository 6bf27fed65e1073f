// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): LoginListener.
package com.xgame.xsdk;

public interface LoginListener {
    void onLoginCallback(LoginMessage message);
}
