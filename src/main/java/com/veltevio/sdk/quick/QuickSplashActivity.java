/*
 * Splash screen on a white background that, when the splash ends, launches this app's activity
 * registered for the MAIN action below and closes itself.
 */
package com.veltevio.sdk.quick;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.quicksdk.QuickSdkSplashActivity;

public class QuickSplashActivity extends QuickSdkSplashActivity {
    @Override
    public void onSplashStop() {
        Log.d("QuickSplashActivity", "onSplashStop");
        Intent intent = new Intent("com.veltevio.sdk.third.MAIN");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Limiting the intent to this package stops the action from resolving to another app's
        // activity.
        intent.setPackage(getPackageName());
        startActivity(intent);
        finish();
    }

    /**
     * 启动页背景色
     **/
    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
