package com.veltevio.sdk.access;

/**
 * Answer of IBridgeApi.openCertWindow: the player's certification; an invalid one when unknown.
 */
public interface IGPOpenCertWindowObsv {
    void onOpenCertWindowFinish(GpCertInfo certInfo);
}
