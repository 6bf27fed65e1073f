// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): LoginMessage, the answer given to LoginListener.
package com.xgame.xsdk;

public class LoginMessage {
    public int mMessageCode;

    public LoginMessage(int code) {
        mMessageCode = code;
    }
}
