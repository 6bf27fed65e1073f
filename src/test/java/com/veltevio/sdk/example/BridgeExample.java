/*
 * Walks one game session through the bridge and prints each answer instead of asserting. The steps
 * are: init, login, a role upload as a newly created role (type 102), a one-item purchase built
 * from the same role, and a real-name query before and after verification at age 19. It ends with
 * exit and the remaining lifecycle calls. Each observer callback prints its code; onPayFinish
 * labels 0 as paid, 4 as cancelled and any other code as not paid.
 */
package com.veltevio.sdk.example;

import android.app.Activity;

import com.quicksdk.Payment;
import com.quicksdk.User;
import com.veltevio.sdk.access.*;
import com.veltevio.sdk.bridge.IBridgeApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays a game against the bridge (QuickSDK channel stand-in) and prints every answer.
 * Run: mvn -B -q test -Dtest=BridgeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample implements IGPSDKInitObsv, IGPUserObsv, IGPPayObsv, IGPExitObsv,
        IGPUploadPlayerInfoObsv, IGPQueryCertInfoObsv, IGPSDKInnerEventObserver {

    public void onInitFinish(int c) { System.out.println("initSdk -> " + c); }
    public void onLoginFinish(int c) { System.out.println("login -> " + c); }
    public void onUploadFinish(int c) { System.out.println("uploadPlayerInfo -> " + c); }
    public void onPayFinish(int c) { System.out.println("buy -> " + c + (c == 0 ? " paid" : c == 4 ? " cancelled" : " not paid")); }
    public void onQueryCertInfoFinish(GpCertInfo i) { System.out.println("queryCertInfo -> valid=" + i.isValid() + " " + i.toJson()); }
    public void onExitFinish(int c) { System.out.println("exit -> " + c); }
    public void onSdkLogout() { System.out.println("channel logged the player out"); }

    @Test
    public void playGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        IBridgeApi api = GPApiFactory.getGPApi();
        api.onStart(game);
        api.onResume(game);
        api.setGPSDKInnerEventObserver(this);
        // gp_pid is printed before initSdk, so it shows the value the bridge holds without init.
        System.out.println("gp_pid = " + api.gp_pid);

        api.initSdk(game, "", "", this);
        api.login(game, this);
        System.out.println("logged-in user: " + api.getLoginUserInfo());

        GPSDKPlayerInfo player = new GPSDKPlayerInfo();
        player.mServerId = "1";
        player.mServerName = "S1";
        player.mPlayerId = "role-7";
        player.mPlayerNickName = "Ann";
        player.mGameLevel = "12";
        player.mGameVipLevel = "3";
        player.mType = 102;
        // Seconds since the epoch, the unit uploadPlayerInfo passes on as roleCreateTime.
        player.mRoleCreateTime = System.currentTimeMillis() / 1000;
        api.uploadPlayerInfo(player, this);

        GPSDKGamePayment payment = new GPSDKGamePayment();
        // The payment copies the server and player fields from the uploaded role, so the order and
        // the role agree.
        payment.mServerId = player.mServerId;
        payment.mServerName = player.mServerName;
        payment.mPlayerId = player.mPlayerId;
        payment.mPlayerNickName = player.mPlayerNickName;
        // The current time in the serial number makes it differ on each run.
        payment.mSerialNumber = "order-" + System.currentTimeMillis();
        payment.mItemId = "gems60";
        payment.mItemName = "60 gems";
        payment.mItemCount = 1;
        payment.mItemPrice = 6f;
        api.buy(payment, this);
        // Prints the order info that Payment kept from its last pay call.
        System.out.println("the channel got " + Payment.getInstance().getOrderInfo());

        // The first query comes before verification, so it answers invalid with no age. After
        // verifyRealName(19), the second query carries age 19.
        api.queryCertInfo(this);
        System.out.println("the player passes the channel's real-name check, age 19");
        User.getInstance().verifyRealName(19);
        api.queryCertInfo(this);

        api.exit(this);
        // Pause, stop and destroy follow exit, in the same order as the activity lifecycle.
        api.onPause(game);
        api.onStop(game);
        api.onDestroy(game);
    }
}
