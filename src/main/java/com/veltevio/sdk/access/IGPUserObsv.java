package com.veltevio.sdk.access;

/**
 * Answer of IBridgeApi.login / reLogin: 0 logged in, 1 cancelled or failed.
 */
public interface IGPUserObsv {
    void onLoginFinish(int loginResult);
}
