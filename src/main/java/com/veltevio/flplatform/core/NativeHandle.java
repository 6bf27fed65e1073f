package com.veltevio.flplatform.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Routes each msg.what code to one IUserSystem call. Codes it does not list are ignored.
 */
public class NativeHandle extends Handler {

    private IUserSystem s_baseActivity;

    public NativeHandle(IUserSystem baseActivity) {
        s_baseActivity = baseActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // msg.obj must be non-null here and for code 102, because toString() is called on it.
            case 101:
                Toast.makeText((Context) s_baseActivity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;

            case 200:
                s_baseActivity.onGoLogin();
                break;

            case 201:
                s_baseActivity.onGoLogout();
                break;

            case 202:
                s_baseActivity.onGoSwitchUser();
                break;

            case 210:
                // Codes 210, 220, 230 and 250 cast msg.obj to JSONObject. Any other object type
                // throws ClassCastException on this thread.
                s_baseActivity.onGoPurchase((JSONObject)msg.obj);
                break;
            
            case 102:
                s_baseActivity.callJS(msg.obj.toString());
                break;

            case 103:
                s_baseActivity.restart();
                break;

            case 104:
                String sendMsg = (String) msg.obj;
                s_baseActivity.copyToClipBoard(sendMsg);
                break;
            case 300:
                s_baseActivity.openX7Shop((String) msg.obj);
                break;
            case 180:
                s_baseActivity.onExitGameDialog();
                break;
            case 190:
                s_baseActivity.onFinallyExitGame();
                break;

            case 220:
                s_baseActivity.onShowTool((JSONObject)msg.obj);
                break;

            case 270:
                s_baseActivity.onService();
                break;

            case 230:
                s_baseActivity.invokeLog((JSONObject)msg.obj);
                break;
            case 250:
                s_baseActivity.executeCommand((JSONObject)msg.obj);
                break;
            case 290:
                s_baseActivity.onSplashFinish();
                break;
            case 260:
                s_baseActivity.runRuntime();
                break;
            case 105:
                s_baseActivity.getChannelName();
                break;
        }
    }
}
