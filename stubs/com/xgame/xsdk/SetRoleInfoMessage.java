// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): SetRoleInfoMessage, the answer given to SetRoleInfoListener.
package com.xgame.xsdk;

public class SetRoleInfoMessage {
    public int mMessageCode;

    public SetRoleInfoMessage(int code) {
        mMessageCode = code;
    }
}
