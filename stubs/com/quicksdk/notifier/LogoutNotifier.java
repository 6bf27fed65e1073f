// Stand-in for QuickSDK's LogoutNotifier: the answer of User.logout.
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
