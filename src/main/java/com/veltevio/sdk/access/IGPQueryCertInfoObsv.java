package com.veltevio.sdk.access;

/**
 * Answer of IBridgeApi.queryCertInfo: the player's certification; an invalid one (isValid false) when unknown.
 */
public interface IGPQueryCertInfoObsv {
    void onQueryCertInfoFinish(GpCertInfo certInfo);
}
