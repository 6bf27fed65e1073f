package com.veltevio.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veltevio.sdk.access.GPSDKGamePayment;
import com.veltevio.sdk.access.GPSDKPlayerInfo;
import com.veltevio.sdk.access.GpCertInfo;
import com.veltevio.sdk.access.IGPExitObsv;
import com.veltevio.sdk.access.IGPOpenCertWindowObsv;
import com.veltevio.sdk.access.IGPPayObsv;
import com.veltevio.sdk.access.IGPQueryCertInfoObsv;
import com.veltevio.sdk.access.IGPSDKInitObsv;
import com.veltevio.sdk.access.IGPSDKInnerEventObserver;
import com.veltevio.sdk.access.IGPUploadPlayerInfoObsv;
import com.veltevio.sdk.access.IGPUserObsv;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform bridge a game talks to; a channel adapter (QuickApi) extends it. The base keeps the game
 * activity last handed to a lifecycle hook and the logged-in user, and passes answers to the observers.
 */
public abstract class IBridgeApi {

    /** The platform's product id, from the manifest meta-data gp_pid. */
    public int gp_pid;

    /** Told of events the channel raises on its own (a logout); handed in by the game. */
    protected IGPSDKInnerEventObserver mIGPSDKInnerEventObserver;

    private Activity mActivity;

    private final Map<String, String> mLoginUserInfo = new HashMap<>();

    public void setGPSDKInnerEventObserver(IGPSDKInnerEventObserver observer) {
        mIGPSDKInnerEventObserver = observer;
    }

    public abstract void initSdk(Context context, String sdkGameId, String sdkGameKey, IGPSDKInitObsv obsv);

    public abstract void login(Activity activity, IGPUserObsv obsv);

    public abstract void reLogin(Context context, IGPUserObsv obsv);

    /** Forgets the logged-in user. */
    public void logout() {
        mLoginUserInfo.clear();
    }

    public abstract void buy(GPSDKGamePayment payment, IGPPayObsv obsv);

    /** The report itself is the channel's; the base answers the observer 0. */
    public void uploadPlayerInfo(GPSDKPlayerInfo playerInfo, IGPUploadPlayerInfoObsv obsv) {
        if (obsv != null) {
            obsv.onUploadFinish(0);
        }
    }

    /** Exit without a channel dialog: the game may exit at once. */
    public void exit(IGPExitObsv obsv) {
        notifyGuopanExitObsv(obsv, 1);
    }

    public abstract void queryCertInfo(IGPQueryCertInfoObsv obsv);

    public abstract void openCertWindow(IGPOpenCertWindowObsv obsv);

    /**
     * The user of the last login (uid, userName, token); only the base logout and notifySDKLogoutSuccess
     * empty it, so it still holds the user after QuickApi.logout().
     */
    public Map<String, String> getLoginUserInfo() {
        return new HashMap<>(mLoginUserInfo);
    }

    public void onStart(Activity activity) {
        mActivity = activity;
    }

    public void onResume(Activity activity) {
        mActivity = activity;
    }

    public void onPause(Activity activity) {
        mActivity = activity;
    }

    public void onStop(Activity activity) {
        mActivity = activity;
    }

    public void onRestart(Activity activity) {
        mActivity = activity;
    }

    public void onDestroy(Activity activity) {
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mActivity = activity;
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mActivity = activity;
    }

    protected Activity getActivity() {
        return mActivity;
    }

    protected void notifyGuopanInitObsv(IGPSDKInitObsv obsv, int code) {
        if (obsv != null) {
            obsv.onInitFinish(code);
        }
    }

    protected void notifyGuopanUserObsv(IGPUserObsv obsv, int code) {
        if (obsv != null) {
            obsv.onLoginFinish(code);
        }
    }

    protected void notifyGuopanPayObsv(IGPPayObsv obsv, int code) {
        if (obsv != null) {
            obsv.onPayFinish(code);
        }
    }

    protected void notifyGuopanExitObsv(IGPExitObsv obsv, int code) {
        if (obsv != null) {
            obsv.onExitFinish(code);
        }
    }

    /** Keeps the channel's user as the logged-in user and tells the observer 0. */
    protected void put3rdUserInfoInMap_simulateLogin(String uid, String userName, String token, IGPUserObsv obsv) {
        mLoginUserInfo.clear();
        mLoginUserInfo.put("uid", uid);
        mLoginUserInfo.put("userName", userName);
        mLoginUserInfo.put("token", token);
        notifyGuopanUserObsv(obsv, 0);
    }

    /** The channel logged the player out on its own: forget the user and tell the game. */
    protected void notifySDKLogoutSuccess() {
        mLoginUserInfo.clear();
        mIGPSDKInnerEventObserver.onSdkLogout();
    }

    protected void notifyQueryCerInfoObsv(IGPQueryCertInfoObsv obsv, int idType, boolean realName, int age) {
        if (obsv != null) {
            obsv.onQueryCertInfoFinish(new GpCertInfo().setId_type(idType).setVerify_status(realName ? 1 : 0).setAge(age));
        }
    }

    /** The certification is unknown: an empty GpCertInfo (isValid false). */
    protected void notifyDefaultQueryCerInfoObsv(IGPQueryCertInfoObsv obsv) {
        if (obsv != null) {
            obsv.onQueryCertInfoFinish(new GpCertInfo());
        }
    }

    protected void notifyDefaultOpenCertWindowObsv(IGPOpenCertWindowObsv obsv) {
        if (obsv != null) {
            obsv.onOpenCertWindowFinish(new GpCertInfo());
        }
    }

    protected long getRoleCreateTime(GPSDKPlayerInfo playerInfo) {
        return playerInfo.mRoleCreateTime;
    }
}
