package com.veltevio.sdk.access;

/**
 * Events the channel raises on its own, handed in by the game: the channel logged the player out.
 */
public interface IGPSDKInnerEventObserver {
    void onSdkLogout();
}
