package com.veltevio.sdk.access;

/**
 * Answer of IBridgeApi.initSdk: 0 initialised, 1 failed.
 */
public interface IGPSDKInitObsv {
    void onInitFinish(int initResult);
}
