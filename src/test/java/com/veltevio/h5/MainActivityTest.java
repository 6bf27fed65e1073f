/*
 * Drives MainActivity through the script bridge of the runtime it creates. Each test starts the
 * activity with StartApp.start, takes EgretNativeAndroid.last as the runtime, sends JSON commands
 * as "callNative" script calls, then idles the main looper so posted work runs. Answers are read
 * back from the runtime's sentToScript list, whose newest "callJS" entry is parsed as JSON, and
 * also from SdkInterface.last, toasts, dialogs, logs and started intents. setUp resets the static
 * SdkInterface.initCode and paid flags before launching, because they keep their values between
 * tests and some tests change them.
 */
package com.veltevio.h5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.veltevio.h5.view.SplashLoadingView;
import com.veltevio.h5.widget.web.SimpleWebViewActivity;
import com.xgame.xsdk.PayParam;
import com.xgame.xsdk.RoleInfo;
import com.xgame.xsdk.SdkInterface;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The single quotes parse because org.json is lenient. The strings '6' and '2' must arrive as
     * price 6.0 and count 2. The test also expects rate 10.0, although the command carries no
     * rate.
     */
    private static final String PAY = "{'method':'goPurchase','goodsId':'g1','itemPrice':'6','count':'2','orderId':'o1',"
            + "'itemName':'Gem','itemDesc':'d','reserved':'x','playerId':'p1','name':'Ann','level':'3','serverId':'s1','serverName':'S'}";
    /**
     * SHOP has no closing brace, so the shop test can close it either bare or after appending
     * serverName.
     */
    private static final String SHOP = "{'method':'openX7Shop','guid':'g','roleCE':'1','roleId':'r','roleLevel':'2',"
            + "'roleName':'Ann','roleRechargeAmount':'0','roleStage':'1','serverId':'s1'";
    private MainActivity activity;
    private EgretNativeAndroid rt;

    @Before
    public void setUp() {
        SdkInterface.initCode = 0;
        SdkInterface.paid = false;
        launch();
    }

    private void launch() {
        // launch reassigns both fields, so a test that relaunches after changing metadata or
        // initCode works with the new activity and with whatever EgretNativeAndroid.last holds
        // after that start.
        activity = StartApp.start(MainActivity.class, null);
        rt = EgretNativeAndroid.last;
    }

    private void send(String json) {
        rt.scriptCalls("callNative", json);
        // Runs the work the activity posted to the main thread in answer, so assertions made right
        // after send see its results.
        ShadowLooper.idleMainLooper();
    }

    private JSONObject lastJs() throws Exception {
        // Reads only the newest message. It throws when nothing was sent and fails when that
        // message is not a callJS message.
        String[] last = rt.sentToScript.get(rt.sentToScript.size() - 1);
        assertEquals("callJS", last[0]);
        return new JSONObject(last[1]);
    }

    private SplashLoadingView splash() {
        // The splash is searched for among window-level views rather than in the activity content,
        // and it counts only while attached, so null means it was removed.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof SplashLoadingView && v.isAttachedToWindow()) return (SplashLoadingView) v;
        }
        return null;
    }

    private void idle(int ms) {
        // Advances the looper's clock by ms and runs the delayed tasks that come due; the splash
        // timer and the init retry are driven this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startShowsRisingSplashAndRuntimeContent() {
        assertEquals("http://127.0.0.1:8080/index.html", rt.url);
        assertTrue(rt.config.disableNativeRender);
        // The runtime's root frame layout must be the first child of the activity's content frame.
        assertSame(rt.getRootFrameLayout(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        idle(1500);
        int p = splash().getProgress();
        idle(1000);
        // Progress sampled at 1500 ms must be positive and must have grown by 2500 ms.
        assertTrue(p > 0 && splash().getProgress() > p);
    }

    @Test
    public void noUrlToastsInitializeFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Removing the honor_rise_url metadata before relaunching makes the start fail: a toast
        // appears and the runtime never builds its root layout.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("honor_rise_url");
        launch();
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        assertNull(rt.getRootFrameLayout());
    }

    @Test
    public void sendToNativeEchoesToScript() {
        // No looper idle follows, so the echo must be sent during the scriptCalls call itself.
        rt.scriptCalls("sendToNative", "hi");
        assertArrayEquals(new String[]{"sendToJS", "Get message: hi"}, rt.sentToScript.get(0));
    }

    @Test
    public void goLoginSendsLoginCb() throws Exception {
        send("{'method':'goLogin'}");
        JSONObject js = lastJs();
        assertEquals("loginCB", js.getString("method"));
        // The loginCB fields map from the SDK: game_uin from the login uin, verify_token from the
        // token, and username from the account name.
        assertEquals(SdkInterface.last.getLoginUin(), js.getString("game_uin"));
        assertEquals(SdkInterface.last.getLoginToken(), js.getString("verify_token"));
        assertEquals(SdkInterface.last.getAccountName(), js.getString("username"));
    }

    @Test
    public void initFailureDropsLoginAndRetriesAfter5s() throws Exception {
        // While init answers 1, a login is dropped and nothing reaches the script. After the code
        // is reset to 0 and 5000 ms pass, the retried init lets the next login answer loginCB.
        SdkInterface.initCode = 1;
        launch();
        send("{'method':'goLogin'}");
        assertTrue(rt.sentToScript.isEmpty());
        SdkInterface.initCode = 0;
        idle(5000);
        send("{'method':'goLogin'}");
        assertEquals("loginCB", lastJs().getString("method"));
    }

    @Test
    public void goLogoutLogsOut() {
        send("{'method':'goLogin'}");
        send("{'method':'goLogout'}");
        assertNull(SdkInterface.last.getLoginUin());
    }

    @Test
    public void goSwitchUserLogsInAgain() throws Exception {
        send("{'method':'goLogin'}");
        String first = lastJs().getString("game_uin");
        send("{'method':'goSwitchUser'}");
        // Switching user must produce exactly one more message: a loginCB whose uin differs from
        // the first and matches the SDK's current one.
        assertEquals(2, rt.sentToScript.size());
        assertNotEquals(first, lastJs().getString("game_uin"));
        assertEquals(SdkInterface.last.getLoginUin(), lastJs().getString("game_uin"));
    }

    @Test
    public void goPurchasePaysAndSendsBuyCb() throws Exception {
        send(PAY);
        PayParam p = SdkInterface.last.lastPayParam;
        // Traced mapping: goodsId to productId, itemPrice to singlePrice, itemDesc to productDesc,
        // reserved to ext, playerId to roleId, name to roleName and level to roleLevel. The other
        // fields keep their names.
        assertEquals("g1 6.0 2 o1 Gem d x p1 Ann 3 s1 S 10.0", p.productId + " " + p.singlePrice + " " + p.count + " "
                + p.orderId + " " + p.productName + " " + p.productDesc + " " + p.ext + " " + p.roleId + " "
                + p.roleName + " " + p.roleLevel + " " + p.serverId + " " + p.serverName + " " + p.rate);
        // While the SDK is unpaid, buyCB carries payResult 1 with "pay failed". After paid is set,
        // the same order answers payResult 0.
        assertEquals("{\"method\":\"buyCB\",\"payResult\":1,\"payResultMsg\":\"pay failed\"}", lastJs().toString());
        SdkInterface.paid = true;
        send(PAY);
        assertEquals(0, lastJs().getInt("payResult"));
    }

    @Test
    public void goPurchaseWithBadPriceToasts() {
        // A non-numeric price produces the payment-error toast and sends nothing to the script.
        send(PAY.replace("'6'", "'six'"));
        assertEquals("支付异常", ShadowToast.getTextOfLatestToast());
        assertTrue(rt.sentToScript.isEmpty());
    }

    /** Runs r up to the start of the home screen; a monitor stops it there, before System.exit. */
    private void assertGoesHome(Runnable r) {
        // The activity's Instrumentation is read by reflection so that a monitor can be added. The
        // monitor throws from onStartActivity, which cuts the start short.
        Instrumentation ins = ReflectionHelpers.getField(activity, "mInstrumentation");
        ins.addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                throw new IllegalStateException("stop");
            }
        });
        try {
            r.run();
            // fail() is reached only when r returns without starting an activity. Its
            // AssertionError is not an IllegalStateException, so the catch below does not swallow
            // it.
            fail();
        } catch (IllegalStateException e) {
            // The assertion relies on Robolectric having recorded the intent, even though the
            // monitor aborted the start.
            assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        }
    }

    @Test
    public void exitPanelCancelKeepsGameAndExitGoesHome() {
        send("{'method':'exitGameDialog'}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // The back key opens a new panel, and its positive button must lead to the home screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        final AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        assertGoesHome(new Runnable() {
            public void run() {
                panel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
            }
        });
    }

    @Test
    public void finallyExitGameGoesHome() {
        assertGoesHome(new Runnable() {
            public void run() {
                send("{'method':'finallyExitGame'}");
            }
        });
    }

    @Test
    public void invokeLogReportsRole() {
        String[] types = {"EnterMain", "CreateRole", "PlayerLevelUp", "PlayerRename"};
        // Types and expected codes pair by index, and the same role fields are checked after each
        // report.
        int[] codes = {103, 102, 100, 104};
        for (int i = 0; i < 4; i++) {
            send("{'method':'invokeLog','type':'" + types[i] + "','level':5,'roleId':7,'playerName':'Ann','serverId':'s1',"
                    + "'serverName':'S','camp':'m','vipLevel':1,'money':9,'fightCap':99,'guildName':'G','params':{'oldName':'Bo'}}");
            RoleInfo r = SdkInterface.last.lastRoleInfo;
            assertEquals(codes[i], r.type);
            // The numeric level 5 becomes roleLevel, camp 'm' becomes roleGender, money 9 becomes
            // balance 9.0, and fightCap becomes roleFightValue.
            assertEquals("5 7 Ann s1 S m 1 9.0 99 G", r.roleLevel + " " + r.roleId + " " + r.roleName + " " + r.serverId
                    + " " + r.serverName + " " + r.roleGender + " " + r.roleVip + " " + r.roleBalance + " "
                    + r.roleFightValue + " " + r.rolePartyName);
        }
        // PlayerRename is reported last, so its params.oldName must be kept as roleOldName.
        assertEquals("Bo", SdkInterface.last.lastRoleInfo.roleOldName);
        // Clearing lastRoleInfo first means a null afterwards proves that the unknown type
        // reported nothing.
        SdkInterface.last.lastRoleInfo = null;
        send("{'method':'invokeLog','type':'Unknown'}");
        assertNull(SdkInterface.last.lastRoleInfo);
    }

    @Test
    public void executeCommandOpenUrlShowsPage() {
        send("{'method':'executeCommand','params':{'type':'share','value':'x'}}");
        // A command type other than openUrl starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        send("{'method':'executeCommand','params':{'type':'openUrl','value':'http://127.0.0.1:8080/a.html'}}");
        Intent i = shadowOf(activity).getNextStartedActivity();
        SimpleWebViewActivity web = Robolectric.buildActivity(SimpleWebViewActivity.class, i).setup().get();
        // The WebView is the second child of the web activity's root layout, and it must have
        // loaded the URL passed in the command.
        WebView view = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("http://127.0.0.1:8080/a.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void showToastShowsText() {
        send("{'method':'showToast','text':'hello'}");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restartAsksScriptToSwitchUser() throws Exception {
        send("{'method':'restart'}");
        // A restart command makes the game ask the script to switch user, with no login data.
        assertEquals("{\"method\":\"onGoSwitchUser\"}", lastJs().toString());
    }

    @Test
    public void logoutInsideSdkAsksScriptToSwitchUser() throws Exception {
        send("{'method':'goLogin'}");
        SdkInterface.last.logoutInSdk();
        ShadowLooper.idleMainLooper();
        // A logout raised inside the SDK is posted, so it is seen only after idling. It then asks
        // the script to switch user and clears the login uin.
        assertEquals("{\"method\":\"onGoSwitchUser\"}", lastJs().toString());
        assertNull(SdkInterface.last.getLoginUin());
    }

    @Test
    public void copyToClipBoardCopies() {
        send("{'method':'copyToClipBoard','str':'code42'}");
        assertEquals("code42", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void gameDidFinishLoadRemovesSplash() {
        send("{'method':'gameDidFinishLoad'}");
        // Progress jumps to 100 at once, and the view is gone from the window within 100 ms.
        assertEquals(100, splash().getProgress());
        idle(100);
        assertNull(splash());
    }

    @Test
    public void openX7ShopLogsMallAnswer() {
        send(SHOP + "}");
        // Without serverName, nothing starting with showX7Shop is logged under that tag. With
        // serverName, a line starting with "showX7Shop succeeded" must appear.
        assertFalse(logged("showX7Shop"));
        send(SHOP + ",'serverName':'S'}");
        assertTrue(logged("showX7Shop succeeded"));
    }

    private boolean logged(String text) {
        // Scans only the XiaoqiShopUtil tag and matches messages by prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XiaoqiShopUtil")) {
            if (item.msg.startsWith(text)) return true;
        }
        return false;
    }
}
