// Stand-in for QuickSDK's InitNotifier: the answer of Sdk.init.
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
