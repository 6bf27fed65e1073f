/*
 * Hosts an Egret native runtime inside an Android activity and connects it to the platform's
 * user-system callbacks. onCreate sets up the runtime only when the device passes the OpenGL ES
 * check. It then registers the script-to-native interfaces, creates the wake lock and
 * NativeHandle, and waits for storage and phone-state permissions. After that, runRuntime reads
 * the entry URL from manifest metadata and shows the runtime's view. JSON calls arriving on the
 * callNative interface become numeric Message codes handed to the shared NativeHandle, while
 * IUserSystem methods such as callJS, restart, exit and executeCommand act on the activity or send
 * data back to the script.
 */
package org.egret.launcher.h5;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.veltevio.flplatform.core.IUserSystem;
import com.veltevio.flplatform.core.NativeHandle;
import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.flplatform.view.AlertDialogUtil;
import com.veltevio.h5.MainActivity;
import com.veltevio.h5.widget.web.SimpleWebViewActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

abstract public class BaseActivity extends Activity implements IUserSystem, ActivityCompat.OnRequestPermissionsResultCallback {

    private final String TAG = "BaseActivity";

    /**
     * Created in onCreate before the OpenGL check, so it is non-null in the lifecycle and key
     * handlers even on devices that fail that check.
     */
    private EgretNativeAndroid nativeAndroid;

    /**
     * Set by initOther only after the OpenGL check passes; decodeNativeMethod sends every decoded
     * bridge call through it.
     */
    protected NativeHandle nativeHandle = null;

    /**
     * Created but not acquired in initOther; it is acquired in onResume and released in onPause,
     * so it is held only while the activity is in the foreground.
     */
    private PowerManager.WakeLock wakeLock = null;

    public void onSplashShow() {
    }

    @Override
    public void onSplashFinish() {
    }

    @Override
    public void getChannelName() {
    }

    @Override
    public void onService() {

    }

    @Deprecated
    protected DeprecatedEgretLauncher launcher = new DeprecatedEgretLauncher();
    @Deprecated
    protected boolean isGameStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty hook called before any runtime setup happens.
        onSplashShow();
        nativeAndroid = new EgretNativeAndroid(this);
        // On devices without OpenGL ES 2.0, all configuration, interface registration and loading
        // are skipped and only a toast is shown.
        if (nativeAndroid.checkGlEsVersion()) {
            nativeAndroid.config.showFPS = false;
            nativeAndroid.config.fpsLogTime = 30;
            nativeAndroid.config.disableNativeRender = true;
            nativeAndroid.config.clearCache = false;
            nativeAndroid.config.loadingTimeout = 0;
            nativeAndroid.config.immersiveMode = false;
            nativeAndroid.config.useCutout = false;
            // The interfaces are registered before checkCanLoadRuntime can call runRuntime, so
            // they exist when the runtime initializes.
            setExternalInterfaces();
            initOther();
            checkCanLoadRuntime();
        } else {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        Log.d("chlin", "onPause");
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        Log.d("chlin", "onResume");
        super.onResume();
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        nativeAndroid.resume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported to the runtime through exitGame and still passed to the superclass, so
        // the default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            nativeAndroid.exitGame();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setExternalInterfaces() {
        // Echo channel: a message sent on sendToNative is logged and returned on sendToJS with a
        // prefix, e.g. "hi" comes back as "Get message: hi".
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Get message: " + message);
                nativeAndroid.callExternalInterface("sendToJS", "Get message: " + message);
            }
        });

        // State and error events from the runtime are only logged, with no other handling.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onState: " + message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        // Main command channel from the script; its JSON payload is routed through
        // decodeNativeMethod.
        nativeAndroid.setExternalInterface("callNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d("chlin", "callNative:" + message);
                decodeNativeMethod(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void runRuntime() {
        LogUtil.log("runRuntime:" + Build.VERSION.SDK_INT);
        String enterUrl = "";
        ApplicationInfo appInfo = null;
        Bundle metaData = null;
        try {
            // If the lookup fails, the exception is printed and enterUrl stays empty. If the
            // metadata lacks the key, Bundle.getString returns null instead.
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (metaData != null) {
            enterUrl = metaData.getString("honor_rise_url");
        }

        // On failure the activity keeps its previous content and only shows a toast.
        if (!nativeAndroid.initialize(enterUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // The runtime's root layout replaces the activity content only after initialize succeeds.
        setContentView(nativeAndroid.getRootFrameLayout());
    }

    /**
     * Waits for both storage write and phone-state permissions without requesting them. Until both
     * are granted, this polls once a second, each time on a new thread, and posts the recheck back
     * to the UI thread so that runRuntime always runs there. Polling ends once the activity is
     * destroyed. The return value only reports the first check.
     */
    private boolean checkCanLoadRuntime() {
        Log.i(TAG, "flavor = flyfunnybt");

        Log.i(TAG, "checkCanLoadRuntime");
        boolean hasPermission = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED);
        if (hasPermission) {
            Log.i(TAG, "checkCanLoadRuntime yes");
            LogUtil.log("有读写sd、imei权限(maybe)");
            runRuntime();
            return true;
        } else {
            Log.i(TAG, "checkCanLoadRuntime no");
            // Check again in one second until both permissions are granted
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupted sleep is swallowed, so the recheck is simply posted
                        // earlier than one second.
                        Thread.sleep(1000);
                    } catch (Throwable e) {
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) checkCanLoadRuntime();
                        }
                    });
                }
            }).start();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs the result; any grant is picked up on the next polling tick of
        // checkCanLoadRuntime.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult, requestCode = " + requestCode);
    }

    /**
     * Maps the method field to a numeric Message code for NativeHandle. Purchase, log and command
     * calls pass the whole JSONObject as obj; toast and clipboard pass one string field;
     * openX7Shop passes the raw message text. An unlisted method still sends a message with what
     * left at 0. A missing method field or malformed JSON throws into the catch, so nothing is
     * sent.
     */
    private void decodeNativeMethod(String message) {
        try {
            JSONObject jsObject = new JSONObject(message);
            String methodName = jsObject.getString("method");
            Message msg = new Message();
            switch (methodName) {
                case "goLogin":
                    msg.what = 200;
                    break;
                case "goLogout":
                    msg.what = 201;
                    break;
                case "goSwitchUser":
                    msg.what = 202;
                    break;
                case "goPurchase":
                    msg.what = 210;
                    msg.obj = jsObject;
                    break;
                case "exitGameDialog":
                    msg.what = 180;
                    break;
                case "finallyExitGame":
                    msg.what = 190;
                    break;
                case "invokeLog":
                    msg.what = 230;
                    msg.obj = jsObject;
                    break;
                case "executeCommand":
                    msg.what = 250;
                    msg.obj = jsObject;
                    break;
                case "showToast":
                    msg.what = 101;
                    // optString gives an empty string instead of throwing when the field is
                    // absent; the same holds for the clipboard text below.
                    msg.obj = jsObject.optString("text");
                    break;
                case "restart":
                    msg.what = 103;
                    break;
                case "copyToClipBoard":
                    msg.what = 104;
                    msg.obj = jsObject.optString("str");
                    break;
                case "getChannelName":
                    msg.what = 105;
                    break;
                case "showTool":
                    msg.what = 220;
                    break;
                case "thirdService":
                    msg.what = 270;
                    break;
                case "gameDidFinishLoad":
                    msg.what = 290;
                    break;
                case "openX7Shop":
                    msg.what = 300;
                    msg.obj = message;
                    break;
            }
            nativeHandle.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initOther() {
        // Only creates the lock; onResume, which follows onCreate, acquires it the first time.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "com.waterdrop.ryjqbt.flyfunny");

        nativeHandle = new NativeHandle(this);
    }

    @Override
    public void callJS(String message) {
        // Pushes a message to the script side through the callJS interface.
        this.nativeAndroid.callExternalInterface("callJS", message);
    }

    @Override
    public void onExitGameDialog() {
        // Only the first click listener acts, ending the process through onFinallyExitGame; the
        // cancel listener and the other button listener do nothing.
        AlertDialogUtil.popExitGame(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onFinallyExitGame();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    @Override
    public void onFinallyExitGame() {
        // Brings the home screen to the front before System.exit(0) ends the process.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        System.exit(0);
    }

    @Override
    public void restart() {
        // FLAG_CANCEL_CURRENT cancels any existing matching pending intent before a new one is
        // made. The alarm is set 100 ms ahead in wall-clock time, e.g. a current time of 5000 ms
        // gives 5100 ms. The process then exits, and MainActivity is started again when the alarm
        // fires.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        System.exit(0);
    }

    @Override
    public void copyToClipBoard(String str) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Called with the str field that decodeNativeMethod read through optString, so the text
        // may be empty.
        clipboard.setText(str);
    }

    @Deprecated
    public void delayOperation() {
    }

    @Override
    public void executeCommand(JSONObject jsonObject) {
        Log.d("chlin", "base activity executeCommand : " + jsonObject.toString());
        try {
            JSONObject paramsObject = jsonObject.getJSONObject("params");
            String type = paramsObject.getString("type");
            Log.d("chlin", "type : " + type);
            if(type.equals("openUrl")){
                String url = paramsObject.getString("value");
                Log.d("chlin", "openWeb : " + url);
                SimpleWebViewActivity.actionStart(this, url, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
