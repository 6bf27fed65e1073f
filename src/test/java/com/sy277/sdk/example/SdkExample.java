/*
 * Runs the whole flow in a single test and prints each outcome rather than asserting, so its
 * console output reads as a walkthrough. Callbacks write into small arrays, which waitFor polls
 * before the next step goes on. For login, the login page's HTML is fetched from the server for
 * "alice", and the name and token are taken from its loginSuccess call and passed to the JS
 * bridge, so later steps use a token the server issued. printPage decodes the data and
 * access_token of each signed page URL it is given.
 */
package com.sy277.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.core.BaseSDK;
import com.sy277.sdk.core.SY277GameTimeCallback;
import com.sy277.sdk.model.GameDataParams;
import com.sy277.sdk.model.PayParams;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.server.PlatformServer;
import com.sy277.sdk.ui.ExitWebActivity;
import com.sy277.sdk.ui.H5WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small game on the SDK against the platform-server stand-in: init, login (and the login
 * page's hand-back), pay, reFreshGameData, goToUserCenter, getUserCertification and exit (and the close
 * page's back and exit).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    static class DemoSDK extends BaseSDK {
        @Override public String getSDKTag() { return "demo"; }
        @Override public String getSignKey() { return "demo-sign-key"; }
        /**
         * This key is 16 characters long.
         */
        @Override public String getAESKey() { return "demo-aes-key-16b"; }
        @Override public String getKefuInfo() { return "QQ 10000"; }
        @Override public String getPf() { return "277sy"; }
    }

    @Test
    public void run() throws Exception {
        final PlatformServer server = PlatformServer.start();
        System.out.println("platform server stand-in: " + server.url);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DemoSDK sdk = new DemoSDK();

        // One- and two-element arrays let the anonymous callbacks write results, since captured
        // locals must be effectively final.
        final String[] initAnswer = new String[1];
        final String[] loginAnswer = new String[2];
        sdk.registerCallback(new SY277Callback() {
            @Override
            public void onInit(boolean success, String msg) {
                initAnswer[0] = success + ", " + msg;
            }

            @Override
            public void onLogin(String username, String token) {
                loginAnswer[0] = username;
                loginAnswer[1] = token;
            }
        });
        // -1 means no certification answer has arrived yet; the wait below ends once a value of 0
        // or more is written.
        final int[] idCard = {-1};
        sdk.registerGameTimeCallback(new SY277GameTimeCallback() {
            @Override public void onTimeUpdate(int onlineTime) { }
            @Override public void onUserIdCardType(int idCardType) { idCard[0] = idCardType; }
            @Override public void onSend(boolean ok) { }
        });

        sdk.init(game, PlatformServer.APPID, PlatformServer.GAMEID, PlatformServer.APPKEY);
        // Any onInit, success or failure, ends the wait; the printed answer shows which one it
        // was.
        waitFor(new Callable<Boolean>() { public Boolean call() { return initAnswer[0] != null; } });
        System.out.println("init -> onInit(" + initAnswer[0] + ")");

        sdk.login(game);
        Intent loginPage = shadowOf(game).getNextStartedActivity();
        System.out.println("login -> " + loginPage.getStringExtra(H5WebActivity.EXTRA_URL)
                + " (kefu: " + loginPage.getStringExtra(H5WebActivity.EXTRA_KEFU) + ")");
        // the player enters a name in the login page's form; its button hands that user back, as the page's script would
        H5WebActivity page = Robolectric.buildActivity(H5WebActivity.class, loginPage).setup().get();
        H5WebActivity.JsBridge bridge = (H5WebActivity.JsBridge) shadowOf(webView(page)).getJavascriptInterface(H5WebActivity.JS_INTERFACE);
        // With the "\\A" delimiter, Scanner returns the whole response as one token.
        String form = new Scanner(new URL(server.url + "/h5/login?username=alice").openStream(), "UTF-8").useDelimiter("\\A").next();
        // Captures the double-quoted name and the single-quoted word token from the page's
        // loginSuccess call. The page must contain that call: group() throws if find() found no
        // match.
        Matcher button = Pattern.compile("loginSuccess\\(\"(.*?)\",'(\\w+)'\\)").matcher(form);
        button.find();
        bridge.loginSuccess(button.group(1), button.group(2));
        // Read straight away, because the bridge call delivers onLogin before it returns.
        String username = loginAnswer[0];
        String token = loginAnswer[1];
        System.out.println("login page hands back -> onLogin(" + username + ", " + token + ")");

        PayParams pay = new PayParams();
        pay.setUsername(username);
        pay.setToken(token);
        pay.setAmount(6);
        pay.setServername("S1");
        pay.setRole_id("r1");
        pay.setRole_name("Hero");
        pay.setProduct_name("60 gems");
        pay.setOut_trade_no("order-1");
        sdk.pay(game, pay);
        printPage("pay", shadowOf(game).getNextStartedActivity());

        GameDataParams role = new GameDataParams();
        role.setUsername(username);
        role.setToken(token);
        role.setServerid(1);
        role.setServername("S1");
        role.setRole_id("r1");
        role.setRole_name("Hero");
        role.setGame_level(12);
        role.setOp(2);
        sdk.reFreshGameData(game, role);
        // Role reporting is asynchronous, so the test waits until the server holds a gameData form
        // for this user.
        waitFor(new Callable<Boolean>() { public Boolean call() { return server.user(username).gameData != null; } });
        System.out.println("reFreshGameData -> server stored " + server.user(username).gameData);

        sdk.goToUserCenter(game);
        printPage("goToUserCenter", shadowOf(game).getNextStartedActivity());

        // Sets the user's online time on the server first, so that the certification reply reports
        // 1800 s.
        server.user(username).onlineTime = 1800;
        sdk.getUserCertification();
        waitFor(new Callable<Boolean>() { public Boolean call() { return idCard[0] >= 0; } });
        SDKModel m = SDKModel.getInstance();
        // SDKModel's onlineTime, maxTime and description are read only after onUserIdCardType has
        // fired.
        System.out.println("getUserCertification -> is_check_idcard " + idCard[0] + ", online " + m.onlineTime
                + " s of max " + m.maxTime + " s, description: " + m.description);

        sdk.exit(game, 0);
        Intent closePage = shadowOf(game).getNextStartedActivity();
        System.out.println("exit -> " + closePage.getStringExtra("url"));
        // the close page's buttons, as the page's script would call them
        ExitWebActivity close = Robolectric.buildActivity(ExitWebActivity.class, closePage).setup().get();
        ((ExitWebActivity.JsBridge) shadowOf(webView(close)).getJavascriptInterface(H5WebActivity.JS_INTERFACE)).close();
        System.out.println("close page back -> page closed " + close.isFinishing() + ", game finished " + game.isFinishing());
        // A new close page is built because the first one is finishing.
        close = Robolectric.buildActivity(ExitWebActivity.class, closePage).setup().get();
        ((ExitWebActivity.JsBridge) shadowOf(webView(close)).getJavascriptInterface(H5WebActivity.JS_INTERFACE)).exit();
        System.out.println("close page exit -> game finished " + game.isFinishing()
                + ", process killed " + ShadowProcess.wasKilled(Process.myPid()));
    }

    private static WebView webView(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * '+' is escaped before parsing because getQueryParameter would turn it into a space and
     * corrupt the Base64 data.
     */
    private static void printPage(String job, Intent intent) throws Exception {
        String url = intent.getStringExtra(H5WebActivity.EXTRA_URL);
        Uri uri = Uri.parse(url.replace("+", "%2B"));
        System.out.println(job + " -> " + url);
        System.out.println("    data: " + new String(android.util.Base64.decode(uri.getQueryParameter("data"), 0), "UTF-8"));
        System.out.println("    access_token holds AES key: " + PlatformServer.decodeAccessToken(uri.getQueryParameter("access_token")));
    }

    /**
     * Same bounds as in BaseSDKTest: at most 500 rounds of 10 ms. On timeout it returns quietly,
     * and the next print may show null or empty values.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
