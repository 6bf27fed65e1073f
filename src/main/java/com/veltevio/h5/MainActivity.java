/*
 * Hosts the game page and bridges it to the channel SDK. Page requests arrive through the
 * IUserSystem methods and are passed on to the SDK for init, login, pay, role reporting and exit.
 * Results go back as JSON strings under message code 102, which NativeHandle hands to callJS.
 * onCreate starts SDK setup and a timer that drives a simulated splash progress bar through
 * MainHandler, and onSplashFinish removes the overlay. Shared state is mSdkInterface, set once the
 * SDK hands it over, and isInit, set when init succeeds. The request methods do nothing while
 * mSdkInterface is null, and login also waits for isInit.
 */
package com.veltevio.h5;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.veltevio.flplatform.core.IUserSystem;
import com.veltevio.h5.view.SplashLoadingView;
import com.veltevio.sdk.access.GPApiFactory;
import com.xgame.xsdk.ExitListener;
import com.xgame.xsdk.ExitMessage;
import com.xgame.xsdk.InitListener;
import com.xgame.xsdk.InitMessage;
import com.xgame.xsdk.LoginChangeListener;
import com.xgame.xsdk.LoginListener;
import com.xgame.xsdk.LoginMessage;
import com.xgame.xsdk.PayListener;
import com.xgame.xsdk.PayMessage;
import com.xgame.xsdk.PayParam;
import com.xgame.xsdk.RoleInfo;
import com.xgame.xsdk.SdkInterface;
import com.xgame.xsdk.SetRoleInfoListener;
import com.xgame.xsdk.SetRoleInfoMessage;
import com.xgame.xsdk.XSDK;

import java.lang.ref.WeakReference;

import org.egret.launcher.h5.BaseActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements IUserSystem {
    private static final String TAG = "MainActivity";
    /**
     * MainHandler answers this code by calling onGoLogin.
     */
    private static final int MSG_DELAY_LOGIN = 1001;
    /**
     * Each tick of this code moves the splash bar one step and schedules the next tick.
     */
    private static final int MSG_ADD_SPLASH_PROGRESS = 1002;

    /**
     * SDK 接口，当SDK初始化成功后，可以引用此接口并调用相关功能
     */
    private SdkInterface mSdkInterface;
    /**
     * Carries the splash ticks and the init retries. It holds the activity only weakly.
     */
    private MainHandler mainHandler;
    private SplashLoadingView mSplashLoadingView;
    /**
     * Becomes true only when initSdk reports code 0, and nothing here sets it back. onGoLogin
     * stays inert until it is true.
     */
    private boolean isInit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new MainHandler(this);
        // The first splash tick fires one second after creation. Later ticks are scheduled by
        // onSplashProgress itself.
        mainHandler.sendEmptyMessageDelayed(MSG_ADD_SPLASH_PROGRESS, 1000);

        onInitSdk();
    }

    private void onInitSdk() {
        Log.i(TAG, "onInitSdk");
        // Setup has two stages: the interface arrives asynchronously, and initSdk starts only
        // inside that callback. mSdkInterface therefore stays null until the callback runs.
        XSDK.getSdkInterface(this, new com.xgame.xsdk.Callback() {
            @Override
            public void onCallBack(SdkInterface sdkInterface) {
                Log.i(TAG, "onInitSdk getSdkInterface onCallBack");
                mSdkInterface = sdkInterface;
                // When the SDK logs out on its own, restart sends the page a switch-user request
                // so the game can return to login.
                mSdkInterface.setLoginChangeListener(new LoginChangeListener() {
                    @Override
                    public void onOnlySdkLogout() {
                        restart();
                    }
                });
                mSdkInterface.initSdk(MainActivity.this, new InitListener() {
                    @Override
                    public void onInitCallback(InitMessage initMessage) {
                        Log.i(TAG, "onInitSdk initSdk onInitCallback, code=" + initMessage.mMessageCode);
                        // Code 0 marks success. Code 3 means init is already running and is
                        // ignored. Any other code queues a retry.
                        if (initMessage.mMessageCode == 0) {
                            isInit = true;
                        } else if (initMessage.mMessageCode == 3) {
                            //已经在初始化中, do nothing
                        } else {
                            //初始化失败，5秒后用同一个InitListener重试
                            final InitListener initListener = this;

                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSdkInterface.initSdk(MainActivity.this, initListener);
                                }
                            }, 5000);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the back key's down press is taken over: it opens the SDK exit dialog and returns
        // true, so default handling never sees it. Every other key event goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onExitGameDialog();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onExitGameDialog() {
        //显示退出面板
        if (null != mSdkInterface) {
            mSdkInterface.exit(new ExitListener() {
                @Override
                public void onExitCallback(ExitMessage exitMessage) {
                    // Code 1 means the player confirmed the exit. Any other code leaves the game
                    // running.
                    if (exitMessage.mMessageCode == 1) {
                        //退出游戏
                        onFinallyExitGame();
                    }
                }
            });
        }
    }


    @Override
    public void onGoLogin() {
        // Before init succeeds the call is dropped silently, and nothing queues it for later.
        if (null != mSdkInterface && isInit) {
            mSdkInterface.login(MainActivity.this, new LoginListener() {
                @Override
                public void onLoginCallback(LoginMessage loginMessage) {
                    // Only success code 0 sends a reply, so the page hears nothing on a failed or
                    // cancelled login.
                    if(loginMessage.mMessageCode == 0){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("method", "loginCB");
                            jsonObject.put("game_uin", mSdkInterface.getLoginUin());
                            jsonObject.put("verify_token", mSdkInterface.getLoginToken());
                            jsonObject.put("username", mSdkInterface.getAccountName());
                            jsonObject.put("login_ext", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message message = Message.obtain();
                        // 102 is the code NativeHandle maps to callJS, which delivers this loginCB
                        // string to the page.
                        message.what = 102;
                        message.obj = jsonObject.toString();
                        nativeHandle.sendMessage(message);
                    }
                }
            });
        }
    }

    @Override
    public void onGoLogout() {
        if (null != mSdkInterface) {
            mSdkInterface.logout();
        }
    }

    @Override
    public void onGoSwitchUser() {
        if (null != mSdkInterface) {
            // A switch is a logout followed by a fresh login, so the second step also needs
            // isInit.
            mSdkInterface.logout();
            onGoLogin();
        }
    }

    @Override
    public void openX7Shop(String json) {
        Log.i(TAG, "openX7Shop");
        XiaoqiShopUtil.openX7Shop(json);
    }

    @Override
    public void onGoPurchase(JSONObject jsonObj) {
        if (null != mSdkInterface) {
            try {
                PayParam payParam = new PayParam();
                payParam.productId = jsonObj.optString("goodsId");
                // Price and count arrive as strings and are parsed. A missing or non-numeric value
                // throws here, so the catch below shows a toast and pay is never called.
                payParam.singlePrice = Float.parseFloat(jsonObj.optString("itemPrice"));
                payParam.count = Integer.parseInt(jsonObj.optString("count"));
                payParam.orderId = jsonObj.optString("orderId");
                payParam.productName = jsonObj.optString("itemName");
                payParam.productDesc = jsonObj.optString("itemDesc");
                payParam.activity = MainActivity.this;
                payParam.ext = jsonObj.optString("reserved");

                //角色与区服信息
                payParam.roleId = jsonObj.optString("playerId");
                payParam.roleName = jsonObj.optString("name");
                payParam.roleLevel = jsonObj.optString("level");
                payParam.serverId = jsonObj.optString("serverId");
                payParam.serverName = jsonObj.optString("serverName");
                // Falls back to 10 when "rate" is missing or not a number.
                payParam.rate = (float) jsonObj.optDouble("rate", 10);
                /**支付
                 */
                mSdkInterface.pay(payParam, new PayListener() {
                    @Override
                    public void onPayCallback(PayMessage payMessage) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("method", "buyCB");
                            // payResult is 0 for code 0 and 1 for anything else. For example, code
                            // 4 gives {"method":"buyCB","payResult":1,"payResultMsg":"pay
                            // cancel"}, while code 2 gives "pay failed".
                            if(payMessage.mMessageCode == 0){
                                jsonObject.put("payResult", 0);

                            } else {
                                jsonObject.put("payResult", 1);
                                if (payMessage.mMessageCode == 4) {
                                    jsonObject.put("payResultMsg", "pay cancel");
                                } else {
                                    jsonObject.put("payResultMsg", "pay failed");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message message = Message.obtain();
                        message.what = 102;
                        message.obj = jsonObject.toString();
                        nativeHandle.sendMessage(message);
                    }
                });
            } catch (Exception e) {
                showToast("支付异常");
            }
        }
    }


    @Override
    public void onShowTool(JSONObject data) {
    }


    @Override
    public void invokeLog(JSONObject data) {
        Log.i("chl", "invokeLog " + data.toString());
        RoleInfo roleInfo = new RoleInfo();
        // -1 means "do not report". Only EnterMain, CreateRole, PlayerLevelUp and PlayerRename get
        // an SDK type. LoginGameR, SelectServer and unknown or missing types all return early.
        roleInfo.type = -1;
        String type = data.optString("type");
        switch (type) {
            case "LoginGameR":
                break;
            case "EnterMain":
                roleInfo.type = 103;
                break;
            case "CreateRole":
                Log.i("chl", "invokeLog CreateRole");
                roleInfo.type = 102;
                break;
            case "PlayerLevelUp":
                Log.i("chl", "invokeLog PlayerLevelUp");
                roleInfo.type = 100;
                break;
            case "PlayerRename":
                roleInfo.type = 104;
                // For a rename, the old name comes from the nested "params" object and stays unset
                // when that object is absent.
                JSONObject params = data.optJSONObject("params");
                if (params != null) {
                    roleInfo.roleOldName = params.optString("oldName");
                }
                break;
            case "SelectServer":
                break;
        }
        if (roleInfo.type == -1) {
            return;
        }
        // The SDK check follows the type filter, so unsupported events return before it is
        // reached.
        if (mSdkInterface == null) {
            return;
        }
        // Numeric fields are read with optInt and turned into text, so a missing level, roleId,
        // vipLevel or fightCap becomes "0".
        roleInfo.roleLevel = String.valueOf(data.optInt("level"));
        roleInfo.roleId = String.valueOf(data.optInt("roleId"));
        roleInfo.roleName = data.optString("playerName");
        roleInfo.serverId = data.optString("serverId");
        roleInfo.serverName = data.optString("serverName");
        roleInfo.roleProfession = "无";
        roleInfo.roleGender = data.optString("camp");
        roleInfo.roleVip = String.valueOf(data.optInt("vipLevel"));
        // optDouble gives NaN when "money" is missing, which becomes "NaN". A value of 12 becomes
        // "12.0".
        roleInfo.roleBalance = String.valueOf(data.optDouble("money"));
        roleInfo.roleFightValue = String.valueOf(data.optInt("fightCap"));
        roleInfo.rolePartyName = data.optString("guildName");
        // The callback only logs the result code, and nothing is retried or reported to the page.
        mSdkInterface.setRoleInfo(roleInfo, new SetRoleInfoListener() {
            @Override
            public void onSetRoleInfoCallback(SetRoleInfoMessage setRoleInfoMessage) {
                Log.i("chl", "mSdkInterface onSetRoleInfoCallback");
                if (setRoleInfoMessage != null) {
                    Log.i("chl", "setRoleInfoMessage err code " + setRoleInfoMessage.mMessageCode);
                }
            }
        });
    }

    @Override
    public void restart() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("method", "onGoSwitchUser");
            callJS(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void copyToClipBoard(String msg) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The text replaces whatever the clipboard held before.
        clipboard.setText(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSplashShow() {
        // The overlay is added straight to the window manager above the activity content. It stays
        // until onSplashFinish removes it.
        mSplashLoadingView = new SplashLoadingView(this);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        // Translucent status and navigation bars are requested only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
        params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        // An opaque 16-bit pixel format for the overlay window.
        params.format = PixelFormat.RGB_565;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.CENTER;

        getWindowManager().addView(mSplashLoadingView, params);
    }

    /**
     * Steps the bar by one every 100 ms while it is below 80, then once per second up to 100, then
     * stops rescheduling. For example, 79 becomes 80 and the next tick comes in 100 ms, while 80
     * becomes 81 with the next tick in 1 s. The chain ends once the view is null.
     */
    public void onSplashProgress() {
        if (mSplashLoadingView != null) {
            int progress = mSplashLoadingView.getProgress();
            if (progress < 80) {
                mSplashLoadingView.setProgress(progress + 1);
                mainHandler.sendEmptyMessageDelayed(MSG_ADD_SPLASH_PROGRESS, 100);

            } else if (progress < 100) {
                mSplashLoadingView.setProgress(progress + 1);
                mainHandler.sendEmptyMessageDelayed(MSG_ADD_SPLASH_PROGRESS, 1000);
            } else {
                mSplashLoadingView.setProgress(100);
            }
        }
    }

    @Override
    public void onSplashFinish() {
        if (mSplashLoadingView != null) {
            // Setting 100 first means any pending tick stops rescheduling. The removal follows 100
            // ms later.
            mSplashLoadingView.setProgress(100);

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The field is cleared only if removeView succeeds. Once it is null, later
                        // ticks and finish calls do nothing.
                        getWindowManager().removeView(mSplashLoadingView);
                        mSplashLoadingView = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Forwards the resume to the API object from GPApiFactory on every resume, including the
        // first.
        GPApiFactory.getGPApi().onResume(this);
        Log.i(TAG, "onResume done");
    }


    /**
     * Static and weakly bound, so pending delayed messages do not keep a finished activity alive.
     */
    private static class MainHandler extends Handler {
        private WeakReference<MainActivity> mActivity;

        public MainHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected the message is dropped, which also ends the
            // splash tick chain.
            if (mActivity.get() == null) {
                return;
            }
            MainActivity activity = mActivity.get();
            switch (msg.what) {
                case MSG_ADD_SPLASH_PROGRESS:
                    activity.onSplashProgress();
                    break;

                case MSG_DELAY_LOGIN:

                    activity.onGoLogin();
                    break;

                default:
                    break;
            }
        }
    }
}
