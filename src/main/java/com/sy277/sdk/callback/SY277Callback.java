package com.sy277.sdk.callback;

public interface SY277Callback {
    void onInit(boolean success, String msg);

    /** the login page handed back the logged-in user */
    void onLogin(String username, String token);
}
