/*
 * Exercises the bridge from GPApiFactory together with the QuickApi singleton and the QuickSDK
 * classes behind it. The test class is every observer: each callback appends a "name code" entry
 * to got, and the cert callbacks store the cert info, so a test checks its whole answer sequence
 * through got.toString(). setUp resets singleton state that outlives a test (switch flag, user
 * info, paid flag, exit dialog, real-name support), initialises the SDK, and clears got so that
 * only the test's own answers are compared. Sdk.getLastCall shows which lifecycle method reached
 * the SDK last.
 */
package com.veltevio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.veltevio.sdk.access.*;
import com.veltevio.sdk.bridge.IBridgeApi;
import com.veltevio.sdk.quick.QuickApi;
import com.veltevio.sdk.quick.QuickSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickApiTest implements IGPSDKInitObsv, IGPUserObsv, IGPPayObsv, IGPExitObsv,
        IGPUploadPlayerInfoObsv, IGPQueryCertInfoObsv, IGPOpenCertWindowObsv, IGPSDKInnerEventObserver {

    private final List<String> got = new ArrayList<>();
    private final IBridgeApi api = GPApiFactory.getGPApi();
    private final QuickApi quick = QuickApi.getInstance();
    private final User user = User.getInstance();
    private Activity activity;
    private GpCertInfo cert;

    public void onInitFinish(int c) { got.add("init " + c); }
    public void onLoginFinish(int c) { got.add("login " + c); }
    public void onPayFinish(int c) { got.add("pay " + c); }
    public void onExitFinish(int c) { got.add("exit " + c); }
    public void onUploadFinish(int c) { got.add("upload " + c); }
    public void onQueryCertInfoFinish(GpCertInfo i) { cert = i; }
    public void onOpenCertWindowFinish(GpCertInfo i) { cert = i; }
    public void onSdkLogout() { got.add("logout"); }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api.onResume(activity);
        api.setGPSDKInnerEventObserver(this);
        quick.isSwitchAccount = false;
        quick.mUserInfo = null;
        Payment.paid = false;
        QuickSDK.getInstance().setShowExitDialog(true);
        Extend.getInstance().setRealNameSupported(true);
        api.initSdk(activity, "", "", this);
        got.clear();
    }

    @Test
    public void initAnswers0WithManifestCodeAnd1WithoutIt() {
        api.initSdk(activity, "", "", this);
        // An init that still has its manifest product key answers 0 and reaches the SDK's onStart.
        assertEquals("onStart", last());
        assertNotEquals(0, api.gp_pid);
        String key = ReflectionHelpers.getField(quick, "productKey");
        // With productKey cleared by reflection, init answers 1. The key is restored right away
        // because the singleton carries it into later tests.
        ReflectionHelpers.setField(quick, "productKey", null);
        api.initSdk(activity, "", "", this);
        ReflectionHelpers.setField(quick, "productKey", key);
        assertEquals("[init 0, init 1]", got.toString());
    }

    @Test
    public void loginKeepsChannelUserAndCancelOrFailureAnswers1() {
        api.login(activity, this);
        // A successful login stores the channel user's uid as the bridge's login uid.
        assertEquals(user.getCurrentUser().getUID(), api.getLoginUserInfo().get("uid"));
        QuickSDK.getInstance().getLoginNotifier().onCancel();
        QuickSDK.getInstance().getLoginNotifier().onFailed("net", "");
        QuickSDK.getInstance().getLoginNotifier().onSuccess(null);
        // Cancel, failure, and success with a null user each answer login 1.
        assertEquals("[login 0, login 1, login 1, login 1]", got.toString());
    }

    @Test
    public void accountSwitchLogsOutThenNextLoginUsesSwitchedUser() {
        api.login(activity, this);
        user.switchAccount();
        String uid = user.getCurrentUser().getUID();
        // A channel-side account switch clears the bridge's login info and reports logout to the
        // inner observer. The next login then returns the switched uid.
        assertTrue(api.getLoginUserInfo().isEmpty());
        api.login(activity, this);
        assertEquals(uid, api.getLoginUserInfo().get("uid"));
        assertEquals(uid, user.getCurrentUser().getUID());
        assertEquals("[login 0, logout, login 0]", got.toString());
    }

    @Test
    public void logoutTellsInnerObserverAndReLoginLogsInAgain() {
        api.login(activity, this);
        String uid = api.getLoginUserInfo().get("uid");
        api.reLogin(RuntimeEnvironment.getApplication(), this);
        // reLogin yields a new uid. logout clears the channel user and reports to the inner
        // observer, but sends no login answer.
        assertNotEquals(uid, api.getLoginUserInfo().get("uid"));
        api.logout();
        assertTrue(user.getCurrentUser() == null);
        assertEquals("[login 0, login 0, logout]", got.toString());
    }

    private GPSDKPlayerInfo player(int type) {
        GPSDKPlayerInfo p = new GPSDKPlayerInfo();
        p.mPlayerId = "r1";
        p.mPlayerNickName = "Ann";
        p.mGameLevel = "12";
        p.mGameVipLevel = "3";
        p.mType = type;
        p.mRoleCreateTime = 1700000000L;
        return p;
    }

    @Test
    public void uploadPlayerInfoReportsRoleAndType102CreatesIt() {
        api.uploadPlayerInfo(player(101), this);
        assertFalse(user.isCreateRole());
        assertEquals("12", user.getGameRoleInfo().get("gameUserLevel"));
        // mRoleCreateTime is in seconds and reaches the role info as the string "1700000000".
        assertEquals("1700000000", user.getGameRoleInfo().get("roleCreateTime"));
        api.uploadPlayerInfo(player(102), this);
        // Type 101 only updates the role. Type 102 marks it as created.
        assertTrue(user.isCreateRole());
        assertEquals("[upload 0, upload 0]", got.toString());
    }

    @Test
    public void buyPassesOrderAndRoleAndMapsPayAnswers() {
        GPSDKGamePayment pay = new GPSDKGamePayment();
        pay.mSerialNumber = "o1";
        pay.mItemId = "gem";
        pay.mItemName = "Gems";
        pay.mItemCount = 2;
        pay.mItemPrice = 6f;
        pay.mPlayerNickName = "Ann";
        // With the static player info cleared, the first buy answers 1000, the same code the later
        // unpaid buy gets.
        QuickApi.mGpsdkPlayerInfo = null;
        api.buy(pay, this);
        api.uploadPlayerInfo(player(101), this);
        api.buy(pay, this);
        // The price passes through unchanged: two items at mItemPrice 6 still show "= 6.0".
        assertEquals("order o1 gem Gems (商品) x2 = 6.0 ext=null", Payment.getInstance().getOrderInfo().toString());
        assertEquals("Ann", Payment.getInstance().getGameRoleInfo().get("gameRoleName"));
        // The vip level "3" is not on the payment; it comes from the player info uploaded in
        // between.
        assertEquals("3", Payment.getInstance().getGameRoleInfo().get("vipLevel"));
        Payment.paid = true;
        api.buy(pay, this);
        QuickSDK.getInstance().getPayNotifier().onCancel("o1");
        // Paid answers 0, and a cancel from the SDK's pay notifier answers 4.
        assertEquals("[pay 1000, upload 0, pay 1000, pay 0, pay 4]", got.toString());
    }

    @Test
    public void exitGoesThroughQuickDialogOrBaseExit() {
        api.exit(this);
        assertEquals("exit", last());
        QuickSDK.getInstance().getExitNotifier().onFailed("busy", "");
        QuickSDK.getInstance().setShowExitDialog(false);
        api.onResume(activity);
        api.exit(this);
        // Without the exit dialog, the SDK's exit is never reached, so its last call stays
        // onResume.
        assertEquals("onResume", last());
        assertEquals("[exit 1, exit 6, exit 1]", got.toString());
    }

    @Test
    public void queryCertInfoGivesAgeAndRealNameOrDefault() throws Exception {
        api.login(activity, this);
        user.verifyRealName(20);
        api.queryCertInfo(this);
        assertTrue(cert.isValid());
        assertEquals(20, cert.toJson().getInt("age"));
        // After verifyRealName(20), the cert is valid with age 20 and verify_status 1.
        assertEquals(1, cert.toJson().getInt("verify_status"));
        api.login(activity, this); // a new user, not verified: no age in the answer
        api.queryCertInfo(this);
        assertFalse(cert.isValid());
        api.logout(); // failure: nobody logged in
        // cert is nulled so that the next assertion proves a callback arrived even though the
        // query failed.
        cert = null;
        api.queryCertInfo(this);
        assertFalse(cert.isValid());
        api.login(activity, this);
        user.verifyRealName(20);
        Extend.getInstance().setRealNameSupported(false);
        cert = null;
        api.queryCertInfo(this);
        // Once real-name support is switched off, even a verified user gets an invalid cert.
        assertFalse(cert.isValid());
        cert = null;
        api.openCertWindow(this);
        // openCertWindow answers with default values: zero age and status, and empty id and
        // birthday.
        assertEquals("{\"age\":0,\"oversea\":false,\"id_type\":0,\"id\":\"\",\"verify_status\":0,\"birthday\":\"\"}",
                cert.toJson().toString());
    }

    private String last() {
        return Sdk.getInstance().getLastCall();
    }

    @Test
    public void lifecycleHooksReachQuickSdk() {
        api.onStart(activity);
        assertEquals("onStart", last());
        api.onPause(activity);
        assertEquals("onPause", last());
        api.onStop(activity);
        assertEquals("onStop", last());
        api.onRestart(activity);
        assertEquals("onRestart", last());
        api.onActivityResult(activity, 1, 0, null);
        assertEquals("onActivityResult", last());
        api.onNewIntent(activity, null);
        assertEquals("onNewIntent", last());
        api.onResume(activity);
        assertEquals("onResume", last());
        api.onDestroy(activity);
        assertEquals("onDestroy", last());
    }

    @Test
    public void splashStartsGameMainActionAndFinishes() {
        // The splash must still be open right after setup. After 1000 ms it starts the game's MAIN
        // action and finishes.
        QuickSplashActivity splash = Robolectric.buildActivity(QuickSplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("com.veltevio.sdk.third.MAIN", shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }
}
