// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): PayListener.
package com.xgame.xsdk;

public interface PayListener {
    void onPayCallback(PayMessage message);
}
