// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): ExitListener.
package com.xgame.xsdk;

public interface ExitListener {
    void onExitCallback(ExitMessage message);
}
