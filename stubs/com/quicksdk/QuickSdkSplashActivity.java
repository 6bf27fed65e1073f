// Stand-in for QuickSDK's QuickSdkSplashActivity: shows a plain view in getBackgroundColor() and calls the
// subclass's onSplashStop() on the main looper 1000 ms later.
package com.quicksdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class QuickSdkSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setBackgroundColor(getBackgroundColor());
        setContentView(view);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onSplashStop();
            }
        }, 1000);
    }

    public abstract int getBackgroundColor();

    public abstract void onSplashStop();
}
