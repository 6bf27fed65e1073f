// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): SetRoleInfoListener.
package com.xgame.xsdk;

public interface SetRoleInfoListener {
    void onSetRoleInfoCallback(SetRoleInfoMessage message);
}
