/*
 * Launches activities under Robolectric with a fixed device setup and walks the app's start chain.
 * start grants storage and phone-state permissions and sets the device GL ES version before setup,
 * because setup runs the whole create-to-resume sequence. follow resolves each implicit intent
 * through the package manager, starts the activity, and idles the main looper five seconds so
 * delayed launches fire. It then takes the activity's next started intent as the next link, until
 * none is left. The start test prints each activity's content view class and, for MainActivity,
 * whether the runtime's root layout is that view.
 */
package com.veltevio.h5;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Start command: runs the app from its launcher activity under Robolectric and prints each screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts an activity on a device with OpenGL ES 2.0 whose user granted storage and phone state. */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted on the application before the activity is built, so checks
        // made during onCreate already see them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        // c.get() returns the activity before any lifecycle call, so the configuration is set
        // before setup runs onCreate.
        shadowOf((ActivityManager) c.get().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        return c.setup().get();
    }

    /** Launches the manifest's launcher activity and follows each activity it starts. */
    static List<Activity> follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<Activity> chain = new ArrayList<Activity>();
        while (intent != null) {
            if (intent.getComponent() == null) {
                // Both the launcher intent and action-only intents have no component, so they are
                // resolved against the manifest. If nothing matches, resolveActivity yields null
                // and this line throws.
                ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
                intent.setClassName(info.packageName, info.name);
            }
            Activity a = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            chain.add(a);
            // Five seconds covers delayed starts such as QuickSplashActivity's timer. An activity
            // started later than that ends the chain.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // This returns null when the activity started nothing, which ends the loop.
            intent = shadowOf(a).getNextStartedActivity();
        }
        return chain;
    }

    @Test
    public void start() throws Exception {
        for (Activity a : follow()) {
            View content = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("-> " + a.getClass().getSimpleName() + " shows "
                    + (content == null ? "nothing" : content.getClass().getName()));
            if (a instanceof MainActivity) {
                EgretNativeAndroid rt = EgretNativeAndroid.last;
                // Prints true when MainActivity's content child is the runtime's root frame
                // layout.
                System.out.println("   runtime root view is its content: " + (content == rt.getRootFrameLayout())
                        + ", runtime initialised with " + rt.url);
            }
        }
    }
}
