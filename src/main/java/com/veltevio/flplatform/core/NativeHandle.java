/*
 * Routes each message posted to this handler to the matching IUserSystem callback, one case per
 * message code, on the thread of the handler's looper. The type of Message.obj depends on the
 * code: a JSONObject for 210, 220, 230 and 250, a String cast for 104 and 300, and any object
 * turned into text for 101 and 102. An obj of the wrong type throws ClassCastException. A null obj
 * on those codes throws NullPointerException. Codes with no case fall through and are ignored.
 */
package com.veltevio.flplatform.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONObject;

public class NativeHandle extends Handler {

    private IUserSystem userSystem;

    /**
     * The target also has to be a Context for code 101 to work, because the toast casts it.
     */
    public NativeHandle(IUserSystem userSystem) {
        this.userSystem = userSystem;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 101:
                // The toast casts userSystem to Context, which only works when the implementation
                // is an Activity or another Context.
                Toast.makeText((Context) userSystem, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;

            case 200:
                userSystem.onGoLogin();
                break;

            case 201:
                userSystem.onGoLogout();
                break;

            case 202:
                userSystem.onGoSwitchUser();
                break;

            case 210:
                // A purchase payload has to arrive as a JSONObject; a JSON string here would fail
                // the cast.
                userSystem.onGoPurchase((JSONObject)msg.obj);
                break;
            
            case 102:
                // Code 102 carries the text that reaches the page; MainActivity sends its loginCB
                // and buyCB replies under this code.
                userSystem.callJS(msg.obj.toString());
                break;

            case 103:
                userSystem.restart();
                break;

            case 104:
                userSystem.copyToClipBoard((String) msg.obj);
                break;
            case 300:
                userSystem.openX7Shop((String) msg.obj);
                break;
            case 180:
                userSystem.onExitGameDialog();
                break;
            case 190:
                userSystem.onFinallyExitGame();
                break;

            case 220:
                userSystem.onShowTool((JSONObject)msg.obj);
                break;

            case 270:
                userSystem.onService();
                break;

            case 230:
                userSystem.invokeLog((JSONObject)msg.obj);
                break;
            case 250:
                userSystem.executeCommand((JSONObject)msg.obj);
                break;
            case 290:
                userSystem.onSplashFinish();
                break;
            case 260:
                userSystem.runRuntime();
                break;
            case 105:
                userSystem.getChannelName();
                break;
        }
    }
}
