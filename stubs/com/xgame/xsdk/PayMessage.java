// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): PayMessage, the answer given to PayListener.
package com.xgame.xsdk;

public class PayMessage {
    public int mMessageCode;

    public PayMessage(int code) {
        mMessageCode = code;
    }
}
