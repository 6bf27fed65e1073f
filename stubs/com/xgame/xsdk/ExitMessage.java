// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): ExitMessage, the answer given to ExitListener.
package com.xgame.xsdk;

public class ExitMessage {
    public int mMessageCode;

    public ExitMessage(int code) {
        mMessageCode = code;
    }
}
