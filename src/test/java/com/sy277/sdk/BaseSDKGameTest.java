/*
 * Robolectric tests that run the SDK inside a plain test activity against a local PlatformServer.
 * They cover the real-name certification dialogs, the online-time timer, the update download, the
 * floating icon downloads and emulator detection. Each test starts from a reset server with user
 * demo and with storage and phone-state permissions granted. The helpers chain init, login through
 * the H5 page's JavaScript bridge, and certification, while waitFor drains the main looper until
 * the background work has finished. The SDK's timer is cancelled after each test, and tick runs
 * its task directly, so time moves on without real delays.
 */
package com.sy277.sdk;

import static com.sy277.sdk.ui.Yq277FloatView.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.*;
import com.sy277.sdk.model.*;
import com.sy277.sdk.server.PlatformServer;
import com.sy277.sdk.ui.H5WebActivity;
import com.waterdrop.ryjqbt.flyfunny.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** In-game jobs from the SDK's start: game activity, BaseSDK subclass, server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaseSDKGameTest {
    /**
     * A minimal BaseSDK with fixed keys. The certification test later checks aes-key as the
     * decoded access token of the page URL.
     */
    static class Sdk extends BaseSDK {
        public String getSDKTag() { return "t"; }
        public String getSignKey() { return "k"; }
        public String getAESKey() { return "aes-key"; }
        public String getKefuInfo() { return ""; }
        public String getPf() { return "277sy"; }
    }

    PlatformServer server;
    PlatformServer.User user;
    Activity game;
    Sdk sdk = new Sdk();
    /**
     * waitFor reads this list while SDK callbacks may be adding to it, so a thread-safe list is
     * used.
     */
    List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        server = PlatformServer.start();
        server.reset();
        user = server.user("demo");
        // Granting these permissions up front makes permission checks against them succeed without
        // a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopTimer() {
        // The timer field is read reflectively and cancelled, so no timer thread outlives a test.
        ReflectionHelpers.<Timer>getField(sdk, "timer").cancel();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Runs up to 500 rounds of draining the main looper and sleeping 10 ms, about 5 seconds in
        // all. The final assert makes a timeout fail the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    void init() throws Exception {
        // The init flag is cleared first, so waitFor sees this init finish rather than an earlier
        // one; some tests call init twice.
        SDKModel.getInstance().setIsInit(false);
        sdk.init(game, PlatformServer.APPID, PlatformServer.GAMEID, PlatformServer.APPKEY);
        waitFor(SDKModel.getInstance()::isInit);
    }

    /** login by the page's hand-back, then certification until the real timer's first tick; timer stopped */
    Dialog certify() throws Exception {
        init();
        sdk.login(game);
        // Robolectric only records the login page's intent, so the page is built from the intent
        // the game activity started.
        Activity page = Robolectric.buildActivity(H5WebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The WebView is the first child of the content view. Its sy277 JavaScript interface is
        // called the way the page would call it, with a token from the server.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((H5WebActivity.JsBridge) shadowOf(web).getJavascriptInterface("sy277")).loginSuccess("demo", server.login("demo"));
        sdk.registerGameTimeCallback(new SY277GameTimeCallback() {
            public void onTimeUpdate(int t) { events.add("time " + t); }
            public void onUserIdCardType(int id) { events.add("id " + id); }
            public void onSend(boolean ok) { events.add("send " + ok); }
        });
        sdk.getUserCertification();
        waitFor(() -> events.toString().contains("time"));
        // After this point, time only advances through tick(), which keeps the counts in the tests
        // exact.
        stopTimer();
        // Idling again lets a dialog posted to the main thread appear; getLatestDialog returns
        // null when none was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    void tick(int n) {
        // Runs the SDK's task field synchronously n times; per the timer test, each run adds 5
        // seconds.
        for (int i = 0; i < n; i++) ReflectionHelpers.<Runnable>getField(sdk, "task").run();
    }

    static CharSequence text(Dialog d) {
        return ((TextView) d.findViewById(R.id.yqTvContent)).getText();
    }

    @Test
    public void certificationDialogOpensPageAndIdTwoClosesIt() throws Exception {
        user.onlineTime = 3600;
        Dialog d = certify();
        // id 0 comes from the certification answer, then the first tick adds 5 to the server's
        // 3600 to give 3605.
        assertEquals("[id 0, time 3605]", events.toString());
        assertTrue(d.isShowing());
        Spanned s = (Spanned) text(d);
        assertEquals(user.description, s.toString());
        ForegroundColorSpan red = s.getSpans(0, 99, ForegroundColorSpan.class)[0];
        // The red span must run from just after the first 。 to the end of the text, with colour
        // fe4066 once alpha is masked off.
        assertEquals((s.toString().indexOf("。") + 1) + "-" + s.length() + " fe4066",
                s.getSpanStart(red) + "-" + s.getSpanEnd(red) + " " + Integer.toHexString(red.getForegroundColor() & 0xffffff));

        d.findViewById(R.id.yqTvCertification).performClick();
        // + is escaped before parsing so Uri keeps it in the Base64 values instead of reading it
        // as a space.
        Uri u = Uri.parse(shadowOf(game).getNextStartedActivity().getStringExtra("url").replace("+", "%2B"));
        assertEquals(Constant.HTTP_URL + Constant.CERTIFICATION_PAGE, u.buildUpon().clearQuery().toString());
        assertTrue(new String(android.util.Base64.decode(u.getQueryParameter("data"), 0)).startsWith("gameid=2001&token="));
        assertEquals("aes-key", PlatformServer.decodeAccessToken(u.getQueryParameter("access_token")));

        // The server now answers id type 2; resume makes the SDK query again, and that answer
        // closes the dialog.
        user.isCheckIdcard = 2;
        sdk.resume(game);
        waitFor(() -> events.contains("id 2"));
        assertFalse(d.isShowing());
    }

    @Test
    public void idOneShowsLayoutWithoutCertificationButton() throws Exception {
        user.onlineTime = 3600;
        user.isCheckIdcard = 1;
        Dialog d = certify();
        assertTrue(d.isShowing());
        // For id type 1 the layout has no certification button at all.
        assertNull(d.findViewById(R.id.yqTvCertification));
        assertEquals(user.description, text(d).toString());
    }

    @Test
    public void timerAddsFiveSecondsAndPostsEvery120sAndRestartsOnNewDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        user.onlineTime = 100;
        // No dialog for this user, and the first tick brings the time to 105.
        assertNull(certify());
        tick(22);
        // 22 more ticks of 5 seconds: 105 + 110 = 215.
        assertEquals(215, SDKModel.getInstance().onlineTime);
        // Nothing has been posted after 23 ticks.
        assertNull(server.posts.get(Constant.UPDATE_USER_GAME_ONLINE));
        try {
            // The time zone moves to GMT-12 and later to GMT+14. The 26-hour gap makes the local
            // date differ whatever the real time is.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12"));
            tick(1);
            waitFor(() -> events.contains("send true"));
            // The 24th tick, 120 seconds after the first, posts 100 + 24 * 5 = 220.
            assertEquals(220, user.onlineTime);
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14"));
            tick(24);
        } finally {
            // The default zone is restored in finally so later tests run in the real zone.
            TimeZone.setDefault(zone);
        }
        // The new day restarts the count, so 24 ticks give 24 * 5 = 120, and the server ends at
        // 120 as well.
        assertEquals(120, SDKModel.getInstance().onlineTime);
        waitFor(() -> user.onlineTime == 120);
    }

    @Test
    public void timeRangeShowsDialogTwoAndTickOutsideClosesIt() throws Exception {
        user.openTimeLimit = 1;
        user.betweenTime = "0-0";
        Dialog d = certify();
        assertTrue(d.isShowing());
        // With the time limit on and range 0-0, the certification dialog shows description2.
        assertEquals(user.description2, text(d).toString());
        user.betweenTime = "24-0";
        sdk.getUserCertification();
        // A last index above 0 means a second id 0 has arrived, so the answer with range 24-0 has
        // been applied before the ticks.
        waitFor(() -> events.lastIndexOf("id 0") > 0);
        tick(24);
        assertFalse(d.isShowing());
    }

    /** newer andsvscode -> tips dialog -> tvUpdate -> the download dialog */
    Dialog downloadDialog() throws Exception {
        // A version code newer than the app's makes init show the update tips dialog.
        server.apps.get(PlatformServer.APPID).andsvscode = 1004;
        init();
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.tvUpdate).performClick();
        // Runs the one main-looper task the click posted, which shows the download dialog.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    Intent started() throws Exception {
        // peek waits without consuming, so the following get returns the same intent.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void updateDownloadsApkWithProgressThenInstalls() throws Exception {
        Dialog d = downloadDialog();
        assertEquals("FlyFunny", ((TextView) d.findViewById(R.id.tvName)).getText().toString());
        assertNotNull(((ImageView) d.findViewById(R.id.ivIcon)).getDrawable());
        Intent i = started();
        // The apk name joins the app label with v and the version.
        File apk = new File(CacheManager.getInstance().getApkDir(), "FlyFunnyv1.0.0.3.apk");
        // The intent must match the one ApkUtils.install builds for that file.
        assertEquals(Intent.ACTION_VIEW + " " + Uri.fromFile(apk) + " application/vnd.android.package-archive",
                i.getAction() + " " + i.getData() + " " + i.getType());
        assertEquals(100, ((ProgressBar) d.findViewById(R.id.progress_bar)).getProgress());
        assertEquals("100%", ((TextView) d.findViewById(R.id.tv_progress)).getText().toString());
        // After the install starts, the bar and label read 100 and the dialog is closed.
        assertFalse(d.isShowing());
    }

    @Test
    public void cancelClosesDownloadDialog() throws Exception {
        Dialog d = downloadDialog();
        d.findViewById(R.id.btnCancel).performClick();
        assertFalse(d.isShowing());
        // The shadow records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // An activity start must still follow the cancel, or waitFor fails.
        started();
    }

    @Test
    public void floatIconsDownloadedEmptyUrlClearsUnchangedNotRefetched() throws Exception {
        PlatformServer.App app = server.apps.get(PlatformServer.APPID);
        // All five icon URLs point to one file; the bottom icon gets none.
        app.trialIcon = app.buoyIcon = app.buoyIconLeft = app.buoyIconRight = app.buoyIconTop = server.url + "/files/i.png";
        isUseIconFileFloatBottom = true;
        init();
        waitFor(() -> isUseIconFileTrial && isUseIconFileFloat && isUseIconFileFloatLeft && isUseIconFileFloatRight && isUseIconFileFloatTop);
        // The bottom flag was preset to true and is cleared because its URL is empty.
        assertFalse(isUseIconFileFloatBottom);
        File dir = game.getExternalCacheDir();
        for (String f : new String[]{"trial", "float", "fl", "fr", "ft"})
            assertEquals(96, BitmapFactory.decodeFile(dir + "/" + f + ".png").getWidth());

        File flt = new File(dir, "float.png");
        // float.png is overwritten so a re-download would show; only the left URL changes.
        Files.write(flt.toPath(), "old".getBytes());
        app.buoyIconLeft = server.url + "/files/new.png";
        isUseIconFileFloat = isUseIconFileFloatLeft = false;
        init();
        // The float flag is true right after init without waiting, and the file still holds old,
        // so an unchanged URL is not fetched again.
        assertTrue(isUseIconFileFloat);
        waitFor(() -> isUseIconFileFloatLeft);
        assertEquals("old", new String(Files.readAllBytes(flt.toPath())));
    }

    @Test
    public void emulatorCheckFollowsBuildProperties() throws Exception {
        // A fingerprint starting with generic must be detected as an emulator, and acme must not.
        ShadowBuild.setFingerprint("generic/x");
        init();
        waitFor(SDKModel.getInstance()::isEmulator);
        ShadowBuild.setFingerprint("acme/x");
        init();
        waitFor(() -> !SDKModel.getInstance().isEmulator());
    }
}
