package com.sy277.sdk.core;

public interface SY277GameTimeCallback {
    /** total online seconds after each timer tick */
    void onTimeUpdate(int onlineTime);

    /** is_check_idcard from the certification answer */
    void onUserIdCardType(int idCardType);

    /** whether the online-time update was accepted */
    void onSend(boolean ok);
}
