package com.veltevio.sdk.access;

import com.veltevio.sdk.bridge.IBridgeApi;
import com.veltevio.sdk.quick.QuickApi;

/**
 * Gives the game the bridge of this build's channel.
 */
public class GPApiFactory {

    public static IBridgeApi getGPApi() {
        return QuickApi.getInstance();
    }
}
