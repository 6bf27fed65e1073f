package com.veltevio.sdk.access;

/**
 * Answer of IBridgeApi.exit: 1 exit, 6 the channel's exit failed.
 */
public interface IGPExitObsv {
    void onExitFinish(int exitResult);
}
