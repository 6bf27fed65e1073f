/*
 * Adapts the channel SDK's user, payment, exit, role-report and real-name calls to the IBridgeApi
 * contract, and forwards host activity lifecycle events to it. A single instance reads product
 * code, key and gp_pid from manifest metadata, then initSdk registers one notifier per channel
 * event before starting the SDK. Outgoing calls such as login, buy and exit first store their
 * observer in a static field, and the matching notifier later reports a result code to whichever
 * observer is stored at that time. A switch-account event parks the new user, and the next login
 * call replays it instead of opening the channel login. Role info passed to uploadPlayerInfo is
 * kept and reused to fill role data on later purchases.
 */
package com.veltevio.sdk.quick;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.veltevio.sdk.access.GPSDKGamePayment;
import com.veltevio.sdk.access.GPSDKPlayerInfo;
import com.veltevio.sdk.access.IGPExitObsv;
import com.veltevio.sdk.access.IGPOpenCertWindowObsv;
import com.veltevio.sdk.access.IGPPayObsv;
import com.veltevio.sdk.access.IGPQueryCertInfoObsv;
import com.veltevio.sdk.access.IGPSDKInitObsv;
import com.veltevio.sdk.access.IGPUploadPlayerInfoObsv;
import com.veltevio.sdk.access.IGPUserObsv;
import com.veltevio.sdk.bridge.IBridgeApi;
import com.veltevio.sdk.util.ManifestUtils;
import com.veltevio.sdk.util.ScreenUtils;
import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickApi extends IBridgeApi {

    private static final String TAG = "QuickApi";

    /**
     * Created lazily by getInstance and then shared; nothing resets it.
     */
    private static QuickApi sInstance;

    /**
     * Last value passed to uploadPlayerInfo; null until that runs, which buy handles by falling
     * back to an empty GPSDKPlayerInfo.
     */
    public static GPSDKPlayerInfo mGpsdkPlayerInfo;

    /**
     * Both come from manifest metadata in the constructor and stay null if the bundle is missing
     * or lacks the keys; they are handed to Sdk.init unchanged.
     */
    private String productCode;
    private String productKey;

    private QuickApi() {
        // When a key is absent, Bundle.getInt yields 0 and getString yields null, so gp_pid falls
        // back to 0.
        Bundle metaDataBundle = ManifestUtils.getManifestMetaData();
        if (metaDataBundle != null) {
            gp_pid = metaDataBundle.getInt("gp_pid");
            productCode = metaDataBundle.getString("quick_product_code");
            productKey = metaDataBundle.getString("quick_product_key");
        }
    }

    public static QuickApi getInstance() {
        // Double-checked: the unlocked test skips the lock once an instance exists, and the second
        // test inside the lock stops two threads that both saw null from each building one.
        if (sInstance == null) {
            synchronized (QuickApi.class) {
                if (sInstance == null) {
                    sInstance = new QuickApi();
                }
            }
        }

        return sInstance;
    }


    /**
     * 注册监听
     **/
    @Override
    public void initSdk(final Context context, String sdkGameId, final String sdkGameKey, final IGPSDKInitObsv obsv) {
        // The context, game id and game key arguments are not used; init below takes the product
        // code and key read from the manifest, and every notifier is attached before init so each
        // is in place when the SDK reports back.
        QuickSDK.getInstance().setIsLandScape(ScreenUtils.isLandscape());
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Log.d(TAG, " init success");
                notifyGuopanInitObsv(obsv, 0);
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.d(TAG, " init onFailed message=" + message);
                notifyGuopanInitObsv(obsv, 1);
            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                Log.d(TAG, "登录成功");
                if (userInfo != null) {
                    // Hands uid, user name and token to the base class; igpUserObsv is read when
                    // the callback fires, so it is the observer set by the latest login call.
                    put3rdUserInfoInMap_simulateLogin(userInfo.getUID(), userInfo.getUserName(), userInfo.getToken(), igpUserObsv);
                } else {
                    notifyGuopanUserObsv(igpUserObsv, 1);
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "登录取消");
                notifyGuopanUserObsv(igpUserObsv, 1);
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.d(TAG, "登录失败");
                notifyGuopanUserObsv(igpUserObsv, 1);
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo != null) {
                    Log.d(TAG, "切换账号成功");
                    // Nothing is reported to the user observer here; the saved user waits until
                    // login is next called, which consumes it and clears the flag.
                    mUserInfo = userInfo;
                    isSwitchAccount = true;
                    // 保存切换后的账号，下次调用 login 时直接用它模拟登录
                    notifySDKLogoutSuccess();
                }
            }
            @Override
            public void onFailed(String message, String trace) {
                Log.d(TAG, "切换账号失败");
            }
            @Override
            public void onCancel() {

                Log.d(TAG, "切换账号取消");
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "注销成功");

                // 通知外层 SDK 已注销
                mIGPSDKInnerEventObserver.onSdkLogout();
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.d(TAG, "注销失败");
            }
        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                Log.d(TAG, "支付成功");
                // Result codes sent: 0 on success, 1000 on failure, 4 on cancel, each to the
                // observer stored by the latest buy call.
                notifyGuopanPayObsv(igpPayObsv, 0);
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                Log.d(TAG, "支付失败:pay failed,cpOrderID:" + cpOrderID + ",message:" + message);
                notifyGuopanPayObsv(igpPayObsv, 1000);
            }

            @Override
            public void onCancel(String cpOrderID) {
                Log.d(TAG, "支付取消");
                notifyGuopanPayObsv(igpPayObsv, 4);
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // Reached only when exit chose the channel's own dialog; success reports 1 and
                // failure 6 to the observer stored by exit.
                notifyGuopanExitObsv(igpExitObsv, 1);
            }

            @Override
            public void onFailed(String message, String trace) {
                notifyGuopanExitObsv(igpExitObsv, 6);
            }
        });

        //初始化SDK
        Sdk.getInstance().init(getActivity(), productCode, productKey);
        //生命周期回调
        Sdk.getInstance().onCreate(getActivity());
        // Together with the onCreate call above, replays create and start for getActivity() right
        // after init; later lifecycle events reach the SDK through the overrides at the end of
        // this class.
        Sdk.getInstance().onStart(getActivity());
    }

    /**
     * Account saved by a successful switch; set together with isSwitchAccount and cleared by login
     * once replayed.
     */
    public UserInfo mUserInfo;

    /**
     * Static observers, overwritten by each login, buy and exit call and read later by the
     * notifiers registered in initSdk; until the matching call has run they are null.
     */
    public static IGPUserObsv igpUserObsv;
    public static IGPPayObsv igpPayObsv;
    public static IGPExitObsv igpExitObsv;
    public boolean isSwitchAccount = false;

    @Override
    public void login(Activity activity, IGPUserObsv igpUserObsv) {
        // Stored before either branch so the login notifier, or the replay below, reports to this
        // observer.
        this.igpUserObsv = igpUserObsv;
        // 切换账号成功后，直接用保存的用户信息模拟登录
        if (isSwitchAccount && mUserInfo != null) {
            Log.d(TAG, "切换账号不需要调用登录");
            put3rdUserInfoInMap_simulateLogin(mUserInfo.getUID(), mUserInfo.getUserName(), mUserInfo.getToken(), igpUserObsv);
            isSwitchAccount = false;
            mUserInfo = null;
        } else {
            //调用渠道登录
            User.getInstance().login(getActivity());
        }
    }

    @Override
    public void reLogin(Context context, IGPUserObsv igpUserObsv) {
        // Uses the base class logout, not the override below, so the channel User.logout is not
        // called; the context argument is unused and login runs on getActivity().
        super.logout();
        login(getActivity(), igpUserObsv);
    }

    @Override
    public void logout() {
        //注销当前账号
        User.getInstance().logout(getActivity());
    }

    /**
     * 付费购买
     */
    @Override
    public void buy(GPSDKGamePayment payment, IGPPayObsv igpPayObsv) {
        this.igpPayObsv = igpPayObsv;

        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        // Before the first uploadPlayerInfo there is no player info, so an empty one is used.
        GPSDKPlayerInfo playerInfo = mGpsdkPlayerInfo != null ? mGpsdkPlayerInfo : new GPSDKPlayerInfo();

        // Server and role identity come from the payment itself, while level, VIP level and
        // creation time come from the last uploaded player info.
        gameRoleInfo.setServerID(payment.mServerId);
        gameRoleInfo.setServerName(payment.mServerName);
        gameRoleInfo.setGameRoleName(payment.mPlayerNickName);
        gameRoleInfo.setGameRoleID(payment.mPlayerId);
        // The balance is fixed at "0" here, not read from the player info.
        gameRoleInfo.setGameUserLevel(playerInfo.mGameLevel);//设置玩家等级
        gameRoleInfo.setVipLevel(playerInfo.mGameVipLevel);
        gameRoleInfo.setGameBalance("0");//设置角色现有金额
        gameRoleInfo.setPartyName("");//设置玩家帮派
        gameRoleInfo.setRoleCreateTime("" + getRoleCreateTime(playerInfo));

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(payment.mSerialNumber);//订单号
        orderInfo.setGoodsName(payment.mItemName);  //道具名称
        orderInfo.setGoodsDesc(payment.mPaymentDes);  //道具描述
        // A null or empty description is replaced, so the order always carries a goods
        // description.
        if (TextUtils.isEmpty(payment.mPaymentDes)) {
            orderInfo.setGoodsDesc("商品");
        }
        orderInfo.setCount(payment.mItemCount);  //购买道具个数
        orderInfo.setAmount(payment.mItemPrice);        //支付金额
        orderInfo.setGoodsID(payment.mItemId);
        orderInfo.setExtrasParams(payment.mExt);//设置扩展参数
        // The outcome arrives asynchronously through the pay notifier set in initSdk.
        Payment.getInstance().pay(getActivity(), orderInfo, gameRoleInfo);
    }

    @Override
    public void uploadPlayerInfo(GPSDKPlayerInfo gpsdkPlayerInfo, IGPUploadPlayerInfoObsv obsv) {
        // The base class gets the call first; the info is then kept in the static field so later
        // buy calls can read level and creation time from it.
        super.uploadPlayerInfo(gpsdkPlayerInfo, obsv);
        mGpsdkPlayerInfo = gpsdkPlayerInfo;
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(gpsdkPlayerInfo.mServerId);//设置服务器id
        gameRoleInfo.setServerName(gpsdkPlayerInfo.mServerName);//设置服务器名称
        gameRoleInfo.setGameRoleName(gpsdkPlayerInfo.mPlayerNickName);//设置角色名字
        gameRoleInfo.setGameRoleID(gpsdkPlayerInfo.mPlayerId);//设置角色id
        gameRoleInfo.setGameUserLevel(gpsdkPlayerInfo.mGameLevel);//设置角色等级
        gameRoleInfo.setVipLevel(gpsdkPlayerInfo.mGameVipLevel);//设置vip等级
        gameRoleInfo.setGameBalance("0");//设置角色现有金额
        gameRoleInfo.setGameUserLevel(gpsdkPlayerInfo.mGameLevel);//设置玩家等级
        gameRoleInfo.setPartyName("无");//设置玩家帮派
        gameRoleInfo.setRoleCreateTime(String.valueOf(getRoleCreateTime(gpsdkPlayerInfo)));//设置创建角色时间
        gameRoleInfo.setPartyId("1100");//设置玩家帮派id
        gameRoleInfo.setGameRoleGender("男");//设置性别
        gameRoleInfo.setGameRolePower("38");//设置玩家战力
        gameRoleInfo.setPartyRoleId("11");//设置角色在帮派中的id
        gameRoleInfo.setPartyRoleName("帮主");//设置角色在帮派中的名称
        gameRoleInfo.setProfessionId("38");//设置角色职业Id
        gameRoleInfo.setProfession("法师");//设置角色职业名称
        gameRoleInfo.setFriendlist("无");//设置好友关系列表

        // 类型 102 时按创建角色上报
        if (gpsdkPlayerInfo.mType != 102) {
            // Any type other than 102 passes false.
            User.getInstance().setGameRoleInfo(getActivity(), gameRoleInfo, false);
        } else {
            User.getInstance().setGameRoleInfo(getActivity(), gameRoleInfo, true);
        }

    }

    @Override
    public void exit(IGPExitObsv igpExitObsv) {
        this.igpExitObsv = igpExitObsv;
        // When the channel shows its own exit dialog the result comes back through the exit
        // notifier; otherwise the base class handles exit with the same observer.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(getActivity());
        } else {
            super.exit(igpExitObsv);
        }
    }

    /**
     * 查询用户是否实名认证
     */
    @Override
    public void queryCertInfo(final IGPQueryCertInfoObsv obsv) {
        Log.d(TAG, "queryCertInfo==");
        // The support check and the channel call both run inside a Runnable posted to the UI
        // thread of getActivity().
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 105: 渠道实名认证查询功能
                if (Extend.getInstance().isFunctionSupported(105)) {
                    Extend.getInstance().callFunctionWithParamsCallBack(getActivity(), 105, new BaseCallBack() {
                        @Override
                        public void onSuccess(Object... objects) {
                            Log.d(TAG, "queryCertInfo onSuccess== " + objects);
                            if (objects != null && objects.length > 0) {
                                JSONObject jsonObject = (JSONObject) objects[0];
                                Log.d(TAG, "==========" + jsonObject.toString());
                                try {
                                    // uid, resumeGame and other are read only so that a missing or
                                    // mistyped key among the five throws JSONException, which
                                    // sends the default result instead of a partial one.
                                    jsonObject.getString("uid");
                                    int age = jsonObject.getInt("age");
                                    boolean realName = jsonObject.getBoolean("realName");
                                    jsonObject.getBoolean("resumeGame");
                                    jsonObject.getString("other");

                                    // Example: a result holding all five keys with age 20 and
                                    // realName true reports code 0, true and 20.
                                    notifyQueryCerInfoObsv(obsv, 0, realName, age);
                                } catch (JSONException e) {
                                    Log.d(TAG, "queryCertInfo error:" + e.getMessage());
                                    notifyDefaultQueryCerInfoObsv(obsv);
                                }

                            } else {
                                Log.d(TAG, "queryCertInfo onSuccess null");
                                notifyDefaultQueryCerInfoObsv(obsv);
                            }
                        }

                        @Override
                        public void onFailed(Object... objects) {
                            Log.d(TAG, "queryCertInfo onFailed:");
                            notifyDefaultQueryCerInfoObsv(obsv);
                        }
                    });
                } else {
                    // Channels without function 105, a null or empty result, and onFailed all end
                    // in the same default result.
                    notifyDefaultQueryCerInfoObsv(obsv);
                }
            }
        });

    }

    @Override
    public void openCertWindow(IGPOpenCertWindowObsv obsv) {
        // No channel window is opened; the default result is reported at once.
        notifyDefaultOpenCertWindowObsv(obsv);
    }

    @Override
    public void onStart(Activity activity) {
        // Each lifecycle override calls the base class first, then forwards the same event to the
        // channel SDK.
        super.onStart(activity);
        Sdk.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        Sdk.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        Sdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        Sdk.getInstance().onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        Sdk.getInstance().onRestart(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        Sdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        // Only the intent is forwarded; this channel call takes no activity.
        Sdk.getInstance().onNewIntent(intent);
    }
}
