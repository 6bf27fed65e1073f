// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): InitMessage, the answer given to InitListener.
package com.xgame.xsdk;

public class InitMessage {
    public int mMessageCode;

    public InitMessage(int code) {
        mMessageCode = code;
    }
}
