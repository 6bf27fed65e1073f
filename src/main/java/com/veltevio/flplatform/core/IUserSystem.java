/*
 * Declares the callbacks a host activity must provide so that message codes can drive login,
 * payment, exit, logging and page calls; NativeHandle invokes each of them from its switch.
 */
package com.veltevio.flplatform.core;

import org.json.JSONObject;

public interface IUserSystem {


    void onGoPurchase(JSONObject jsonObj);
    void onGoLogin();
    void onGoLogout();
    void onGoSwitchUser();
    void callJS(String message);
    void copyToClipBoard(String msg);
    void restart();
    void onSplashFinish();
    void openX7Shop(String json);
    void onExitGameDialog();
    void onFinallyExitGame();
    void onShowTool(JSONObject data);
    void onService();
    void invokeLog(JSONObject data);
    void executeCommand(JSONObject data);
    void runRuntime();
    void getChannelName();
}
