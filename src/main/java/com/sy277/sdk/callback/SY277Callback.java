package com.sy277.sdk.callback;

public interface SY277Callback {
    void onInit(boolean success, String msg);
}
