package com.veltevio.sdk.access;

/**
 * Answer of IBridgeApi.uploadPlayerInfo: 0 reported.
 */
public interface IGPUploadPlayerInfoObsv {
    void onUploadFinish(int uploadResult);
}
