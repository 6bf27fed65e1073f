package com.sy277.sdk.callback;

public interface StringCallback {
    /**
     * @param result the response body, or "" when the request failed
     */
    void onResult(String result);
}
