/*
 * Drives BaseSDK through a small subclass under Robolectric, against a PlatformServer started in
 * setUp, and checks init, permission prompts, login, pay, exit, role reporting, the user and trial
 * pages, debug logging and the certification check on resume. setUp resets the server and the
 * SDKModel singleton, grants permissions, builds a game Activity and registers a callback. That
 * callback turns every onInit and onLogin into a string in inits or logins, which the tests
 * compare as lists. Background results are awaited with waitFor, which runs the main looper
 * between short sleeps. The helpers init and loggedIn bring the SDK to an initialised or logged-in
 * state before a step is tested.
 */
package com.sy277.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.BaseSDK;
import com.sy277.sdk.encrypt.MD5Utils;
import com.sy277.sdk.log.Debugger;
import com.sy277.sdk.model.*;
import com.sy277.sdk.server.PlatformServer;
import com.sy277.sdk.ui.ExitWebActivity;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.utils.SdkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BaseSDKTest {

    /**
     * Fixed answers that the assertions depend on: "sign-key" is the suffix in signedData's MD5
     * check, "aes-key" is what the access_token must decode to, and "QQ 1" must come back as the
     * login page's kefu extra.
     */
    static class Sdk extends BaseSDK {
        public String getSDKTag() { return "t"; }
        public String getSignKey() { return "sign-key"; }
        public String getAESKey() { return "aes-key"; }
        public String getKefuInfo() { return "QQ 1"; }
        public String getPf() { return "277sy"; }
    }

    private PlatformServer server;
    private Activity game;
    private Sdk sdk;
    /**
     * One "ok msg" entry per onInit call, in arrival order, so a test can check both how many
     * calls came and what each said, e.g. "true init success".
     */
    private final List<String> inits = new ArrayList<>();
    private final List<String> logins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        // Reset before each test, because tests such as initRefusesNullActivityAndEmptyArguments
        // assert that no INIT form was recorded.
        server.reset();
        // The three permissions are granted up front so init's permission check passes; the
        // permission tests deny READ_PHONE_STATE again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // SDKModel is a singleton that outlives a test, so its init flag and user are cleared
        // here; a login left from an earlier test would otherwise change what pay and the user
        // pages do.
        SDKModel.getInstance().setIsInit(false);
        SDKModel.getInstance().setUserInfo(null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new Sdk();
        // Debug on, so Debugger output reaches ShadowLog, where logged() and
        // userPagesBeforeLoginOpenNothing look for it.
        sdk.setDebug(true);
        sdk.registerCallback(new SY277Callback() {
            public void onInit(boolean ok, String msg) { inits.add(ok + " " + msg); }
            public void onLogin(String username, String token) { logins.add(username + " " + token); }
        });
    }

    /**
     * Polls at most 500 times, running pending main-looper tasks and sleeping 10 ms each round, so
     * about 5 s at worst. On timeout it returns without failing, and the assertion that follows
     * reports the problem.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Uses gameid "2001", which later shows up in URLs and forms. The wait ends on the first
     * onInit of either kind, so tests that expect a failed init still get past it.
     */
    private void init(String appid) throws Exception {
        sdk.init(game, appid, "2001", PlatformServer.APPKEY);
        waitFor(() -> !inits.isEmpty());
    }

    /**
     * Skips the login page by putting a user straight into SDKModel, with a token the server
     * issued through server.login("demo"), so pay, role reporting and the user pages find a valid
     * session.
     */
    private void loggedIn() throws Exception {
        init(PlatformServer.APPID);
        SDKModel.getInstance().setUserInfo(new SDKUserInfoBean("demo", server.login("demo")));
    }

    /**
     * Takes the page's WebView as the first child of the content view, so it relies on the
     * activity adding its WebView there first.
     */
    private static WebView web(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Removes the next started intent from the game's queue and fails unless it targets the given
     * page; a second call sees the intent after it.
     */
    private Intent opened(Class<?> page) {
        Intent i = shadowOf(game).getNextStartedActivity();
        assertEquals(page.getName(), i.getComponent().getClassName());
        return i;
    }

    /** the page URL's data, after checking its sign (MD5 of the plain pairs and the sign key) and access_token */
    private String signedData(String url, String start) throws Exception {
        // Example: for data "gameid=2001&sign=abc", lastIndexOf gives 11, the pairs part is
        // "gameid=2001" and s + 6 skips the six characters of "&sign=" to leave "abc".
        assertTrue(url, url.startsWith(start + "?data="));
        // Uri.getQueryParameter turns '+' into a space, which would corrupt the Base64 text, so
        // each '+' is escaped before parsing.
        Uri u = Uri.parse(url.replace("+", "%2B"));
        String data = new String(android.util.Base64.decode(u.getQueryParameter("data"), 0), "UTF-8");
        int s = data.lastIndexOf("&sign=");
        // The hash covers the URL-decoded pairs, so "product_name=60+gems" is hashed as "60 gems",
        // with "sign-key" appended after the pairs.
        assertEquals(MD5Utils.encode(URLDecoder.decode(data.substring(0, s), "UTF-8") + "sign-key"), data.substring(s + 6));
        assertEquals("aes-key", PlatformServer.decodeAccessToken(u.getQueryParameter("access_token")));
        return data;
    }

    /**
     * Matches only the end of each message under the Debugger tag, so any prefix in front of the
     * text is ignored.
     */
    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Debugger.TAG)) if (item.msg.endsWith(text)) return true;
        return false;
    }

    /**
     * A complete order for the logged-in user, which payToastsEachMissingField then breaks one
     * field at a time. It must follow loggedIn: setUp clears the user, so getUserInfo() would
     * return null and u.getUsername() would throw.
     */
    private PayParams payParams() {
        PayParams p = new PayParams();
        SDKUserInfoBean u = SDKModel.getInstance().getUserInfo();
        p.setUsername(u.getUsername());
        p.setToken(u.getToken());
        p.setAmount(6);
        p.setServername("S1");
        p.setRole_id("r1");
        p.setRole_name("Hero");
        p.setProduct_name("60 gems");
        p.setOut_trade_no("o1");
        return p;
    }

    @Test
    public void initPostsApkChannelAndStoresSdkInfo() throws Exception {
        init(PlatformServer.APPID);
        assertEquals("[true init success]", inits.toString());
        assertTrue(SDKModel.getInstance().isInit());
        // The pay URL stored in SDKInfo points at this server, which shows the init reply was
        // parsed and kept.
        assertEquals(server.url + "/h5/pay", SDKModel.getInstance().getSDKInfo().getPay_url());
        Map<String, String> form = server.posts.get(Constant.INIT);
        assertEquals(PlatformServer.APPID, form.get("appid"));
        // tgid and pf in the INIT form must equal what SdkUtils reports for this APK.
        assertEquals(SdkUtils.getTgid(), form.get("tgid"));
        assertEquals(SdkUtils.getPf(), form.get("pf"));
    }

    @Test
    public void initRefusesNullActivityAndEmptyArguments() {
        // Each of the four calls breaks one argument in turn: a null activity, an empty appid, a
        // null gameid and an empty appkey.
        sdk.init(null, "1", "2", "3");
        sdk.init(game, "", "2", "3");
        sdk.init(game, "1", null, "3");
        sdk.init(game, "1", "2", "");
        // Runs anything posted to the main looper before counting: four identical failures are
        // expected, and no INIT request may reach the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.nCopies(4, "false 参数错误：参数不能为null"), inits);
        assertNull(server.posts.get(Constant.INIT));
    }

    @Test
    public void initAsksForDeniedPermissionAndInitsOnceGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        init(PlatformServer.APPID);
        // The first onInit fails and names the denied permission; the message ends in a newline,
        // as asserted.
        assertEquals("[false 权限android.permission.READ_PHONE_STATE申请失败\n]", inits.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Stands in for the user granting the permission: the result handler of the
        // "sy277_permission" fragment is called directly with null arrays, so success shows that
        // the handler rechecks the grant state rather than reading those arrays.
        game.getFragmentManager().findFragmentByTag("sy277_permission").onRequestPermissionsResult(1, null, null);
        // Init carries on after the grant, and a second, successful onInit follows the first
        // failure.
        waitFor(() -> inits.size() > 1);
        assertEquals("true init success", inits.get(1));
    }

    @Test
    public void stillDeniedPermissionShowsDialogWhoseButtonOpensSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        init(PlatformServer.APPID);
        shadowOf(Looper.getMainLooper()).idle();
        // Throws away the permission-request intent so that the next started activity checked
        // below is the settings screen.
        shadowOf(game).getNextStartedActivity();
        // The result comes back while the permission is still denied, which brings up the alert
        // dialog rather than another init attempt.
        game.getFragmentManager().findFragmentByTag("sy277_permission").onRequestPermissionsResult(1, null, null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void initReportsServerError() throws Exception {
        // "9999" is an appid the server doesn't know; its error text reaches onInit unchanged, and
        // the SDK stays uninitialised.
        init("9999");
        assertEquals("[false appid不存在]", inits.toString());
        assertFalse(SDKModel.getInstance().isInit());
    }

    @Test
    public void loginOpensLoginPageWhichHandsUserBack() throws Exception {
        init(PlatformServer.APPID);
        sdk.login(game);
        Intent i = opened(H5WebActivity.class);
        assertEquals("QQ 1", i.getStringExtra(H5WebActivity.EXTRA_KEFU));
        // Building the page from the captured intent is what loads server.url + "/h5/login" into
        // its WebView.
        H5WebActivity page = Robolectric.buildActivity(H5WebActivity.class, i).setup().get();
        assertEquals(server.url + "/h5/login", shadowOf(web(page)).getLastLoadedUrl());
        ((H5WebActivity.JsBridge) shadowOf(web(page)).getJavascriptInterface("sy277")).loginSuccess("demo", "tk");
        // One loginSuccess call through the "sy277" bridge stores the user in SDKModel, fires
        // onLogin and finishes the page before it returns, so no wait is needed.
        assertEquals("demo", SDKModel.getInstance().getUserInfo().getUsername());
        assertEquals("tk", SDKModel.getInstance().getUserInfo().getToken());
        assertEquals("[demo tk]", logins.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void payOpensSignedPayPage() throws Exception {
        loggedIn();
        sdk.pay(game, payParams());
        String url = opened(H5WebActivity.class).getStringExtra(H5WebActivity.EXTRA_URL);
        String data = signedData(url, server.url + "/h5/pay");
        // The plain pairs appear in the order out_trade_no, pid, product_name, with the space in
        // "60 gems" encoded as '+'. pid=1 is sent even though payParams never sets it.
        assertTrue(data, data.contains("&out_trade_no=o1&pid=1&product_name=60+gems&"));
        // wx_paytype=h5 sits outside the signed data, at the end of the URL.
        assertTrue(url.endsWith("&wx_paytype=h5"));
    }

    @Test
    public void payToastsEachMissingField() throws Exception {
        loggedIn();
        // Each case nulls one PayParams field by its field name through reflection and expects
        // that toast. The role_id case also blanks role_name, which gives the general parameter
        // error instead of a message about one field.
        String[][] cases = {{"servername", "servername必填"}, {"username", "username必填"}, {"token", "token必填"},
                {"product_name", "product_name必填"}, {"out_trade_no", "out_trade_no必填"}, {"role_id", "支付失败-参数错误。"}};
        for (String[] c : cases) {
            PayParams p = payParams();
            ReflectionHelpers.setField(p, c[0], null);
            if (c[0].equals("role_id")) p.setRole_name("");
            sdk.pay(game, p);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the six rejected orders opened a page.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void exitOpensClosePageWhoseExitEndsGameAndCloseReturns() throws Exception {
        init(PlatformServer.APPID);
        sdk.exit(game, 1);
        Intent i = opened(ExitWebActivity.class);
        // The close URL carries the gameid from init and the tgid for this game.
        assertEquals(server.url + "/h5/close?gameid=2001&tgid=" + SdkUtils.getTgid(game), i.getStringExtra(ExitWebActivity.EXTRA_URL));
        ExitWebActivity page = Robolectric.buildActivity(ExitWebActivity.class, i).setup().get();
        // The second argument to exit is applied as the close page's requested orientation.
        assertEquals(1, page.getRequestedOrientation());
        ((ExitWebActivity.JsBridge) shadowOf(web(page)).getJavascriptInterface("sy277")).close();
        assertTrue(page.isFinishing());
        assertFalse(game.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // A fresh page is built because the first one is already finishing.
        page = Robolectric.buildActivity(ExitWebActivity.class, i).setup().get();
        ((ExitWebActivity.JsBridge) shadowOf(web(page)).getJavascriptInterface("sy277")).exit();
        assertTrue(page.isFinishing());
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void reFreshGameDataPostsRole() throws Exception {
        loggedIn();
        GameDataParams g = new GameDataParams();
        g.setUsername("demo");
        g.setToken(SDKModel.getInstance().getUserInfo().getToken());
        g.setRole_id("r1");
        g.setRole_name("Hero");
        g.setGame_level(12);
        g.setServername("S1");
        sdk.reFreshGameData(game, g);
        // Role reporting runs in the background, so the test waits until the server has stored a
        // gameData form for "demo".
        waitFor(() -> server.user("demo").gameData != null);
        Map<String, String> form = server.user("demo").gameData;
        // Besides the role fields, the form carries gameid 2001 from init and pid 1.
        assertEquals("Hero 12 S1 2001 1", form.get("role_name") + " " + form.get("game_level") + " "
                + form.get("servername") + " " + form.get("gameid") + " " + form.get("pid"));
    }

    @Test
    public void goToUserCenterOpensSignedPage() throws Exception {
        loggedIn();
        sdk.goToUserCenter(game);
        String data = signedData(opened(H5WebActivity.class).getStringExtra("url"), Constant.HTTP_URL + "/h5/usercenter");
        // The user-center data starts with gameid and then time; signedData has already checked
        // its sign and token.
        assertTrue(data, data.startsWith("gameid=2001&time="));
    }

    @Test
    public void goToTrialPageOpensSignedPage() throws Exception {
        loggedIn();
        sdk.goToTrialPage(game);
        String data = signedData(opened(ExitWebActivity.class).getStringExtra("url"), Constant.HTTP_URL + "/h5/trial");
        // The trial page opens in ExitWebActivity. The expected suffix reuses the last 32
        // characters of data, so this line checks only that username comes just before the sign;
        // signedData checks the sign's value.
        assertTrue(data, data.endsWith("&username=demo&sign=" + data.substring(data.length() - 32)));
    }

    @Test
    public void userPagesBeforeLoginOpenNothing() throws Exception {
        init(PlatformServer.APPID);
        sdk.goToUserCenter(game);
        sdk.goToTrialPage(game);
        // Without a user, each of the two calls logs the not-logged-in message once and starts no
        // activity.
        assertEquals(2, ShadowLog.getLogsForTag(Debugger.TAG).stream().filter(l -> l.msg.endsWith("您还未登录！")).count());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payTestLogsSignAndMd5() {
        // Unlike the page URLs, payTest logs the encoded string "a=x+y" and hashes that encoded
        // text, not the decoded pairs.
        sdk.payTest(new TreeMap<>(Collections.singletonMap("a", "x y")));
        assertTrue(logged("sign:a=x+y"));
        assertTrue(logged("MD5(sign):" + MD5Utils.encode("a=x+y")));
    }

    @Test
    public void setDebugTurnsLogsOffAndOn() {
        // With debug off, the same payTest call leaves no Debugger log line; turning debug back on
        // restores the logging.
        sdk.setDebug(false);
        sdk.payTest(Collections.singletonMap("a", "1"));
        assertFalse(logged("sign:a=1"));
        sdk.setDebug(true);
        sdk.payTest(Collections.singletonMap("a", "1"));
        assertTrue(logged("sign:a=1"));
    }

    @Test
    public void applicationCreateAndResume() throws Exception {
        // The one-argument onApplicationCreate leaves isPreInit false; the overload with an extra
        // string sets it to true.
        sdk.onApplicationCreate(RuntimeEnvironment.getApplication());
        assertFalse(ReflectionHelpers.<Boolean>getField(sdk, "isPreInit"));
        sdk.onApplicationCreate(RuntimeEnvironment.getApplication(), "p");
        assertTrue(ReflectionHelpers.<Boolean>getField(sdk, "isPreInit"));
        loggedIn();
        // Forces the pending-certification flag that resume acts on.
        ReflectionHelpers.setField(sdk, "has2Cert", true);
        // A second Activity, never set up and not the one passed to init, brings no certification
        // request.
        sdk.resume(Robolectric.buildActivity(Activity.class).get());
        assertNull(server.posts.get(Constant.GET_USER_CERTIFICATION));
        // Resuming the game Activity posts the user's certification request and clears has2Cert,
        // so the check runs once per time the flag is set.
        sdk.resume(game);
        waitFor(() -> server.posts.get(Constant.GET_USER_CERTIFICATION) != null);
        assertEquals("demo", server.posts.get(Constant.GET_USER_CERTIFICATION).get("username"));
        assertFalse(ReflectionHelpers.<Boolean>getField(sdk, "has2Cert"));
    }
}
