package com.veltevio.sdk.access;

/**
 * Answer of IBridgeApi.buy: 0 paid, 4 cancelled, 1000 failed.
 */
public interface IGPPayObsv {
    void onPayFinish(int payResult);
}
