// Stand-in for QuickSDK's QuickSdkApplication: the application class a game extends; nothing to set up here.
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
