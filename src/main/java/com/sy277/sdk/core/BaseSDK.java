/*
 * Provides the shared core of a platform SDK that a game calls. init checks its arguments and
 * runtime permissions, then posts an init request; on an "ok" reply it stores the server settings
 * in SDKModel, reports to the registered SY277Callback on the UI thread, may offer an app update
 * download, and fetches floating-button icons. Login, pay, exit, user-centre and trial calls each
 * require checkInit() and open a web activity, most of them with signed, Base64-encoded data plus
 * an RSA-wrapped AES key sent as access_token. After login, getUserCertification loads identity
 * and play-time rules and starts a 5-second timer that counts online time, reports it every 120
 * seconds and shows blocking dialogs. The single Handler mHandler receives OkHttpHelper download
 * messages for both the update APK and the icons.
 */
package com.sy277.sdk.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.callback.StringCallback;
import com.sy277.sdk.emulator.EmulatorCheckUtil;
import com.sy277.sdk.emulator.EmulatorMapCallback;
import com.sy277.sdk.encrypt.Base64;
import com.sy277.sdk.encrypt.MD5Utils;
import com.sy277.sdk.encrypt.RSAEncrypt;
import com.sy277.sdk.encrypt.RSAUtil;
import com.sy277.sdk.log.Debugger;
import com.sy277.sdk.log.LogLevel;
import com.sy277.sdk.model.CacheManager;
import com.sy277.sdk.model.GameDataParams;
import com.sy277.sdk.model.PayParams;
import com.sy277.sdk.model.SDKInfoBean;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.net.OkHttpHelper;
import com.sy277.sdk.permission.PermissionUtil;
import com.sy277.sdk.ui.CircleTransform;
import com.sy277.sdk.ui.CommonDialog;
import com.sy277.sdk.ui.ExitWebActivity;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.NumberProgressView;
import com.sy277.sdk.ui.Yq277FloatView;
import com.sy277.sdk.utils.ApkUtils;
import com.sy277.sdk.utils.AppsUtils;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.NetworkUtils;
import com.sy277.sdk.utils.PermissionUtils;
import com.sy277.sdk.utils.PhoneUtils;
import com.sy277.sdk.utils.SPUtils;
import com.sy277.sdk.utils.SdkUtils;
import com.sy277.sdk.utils.SizeUtils;
import com.sy277.sdk.utils.ThreadUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the channel tag, the signing and AES keys, the service info shown at login,
 * and pf. All flow state lives in these instance fields plus the SDKModel singleton, which almost
 * every method reads or writes.
 */
public abstract class BaseSDK {

    /**
     * 游趣平台标志
     */
    public static final String PLATFORM_YOUQU = "277sy";

    /**
     * 日志输出
     */
    public boolean isFloatWindowLog;

    /**
     * 回调
     */
    private SY277Callback mCallback = null;

    public SY277Callback getCallback() {
        return mCallback;
    }

    /**
     * Replaces any earlier callback. Register it before init, because init, initSDKApi and
     * handleSDKInfo read mCallback when they report and silently skip the report while it is null.
     */
    public void registerCallback(SY277Callback value) {
        mCallback = value;
    }

    /**
     * Passed to SDKModel by doInit through getSdkVersion. It is separate from the sdk_version_name
     * meta-data, which doInit only logs.
     */
    private String sdkVersion = "v9.0";

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * app id
     */
    private String appId;
    /**
     * Set by init and sent as gameid by the certification, online-time and certification-page
     * requests. Pay, exit and the user centre instead use the gameid returned by the server in
     * SDKInfo.
     */
    private String gameId;
    /**
     * Sent as appkey in the init request only.
     */
    private String appKey;

    /**
     * 需要检查的应用权限
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Set by init before any other step. Dialogs, the icon cache directory, permission prompts and
     * the timer task's UI posts all use it, and getContext and getActivity return it.
     */
    Activity gameActivity;

    /**
     * 安装
     */
    CommonDialog downloadDialog;
    /**
     * Views of the download-progress dialog, looked up again each time initDownloadDialog builds
     * it; mHandler moves progressBar and tvProgress on DOWNLOAD_PROGRESS.
     */
    ImageView ivIcon;
    Button btnConfirm;
    Button btnCancel;
    TextView tvName;
    ProgressBar progressBar;
    NumberProgressView tvProgress;

    /**
     * Update-tip dialog, built on the first showDownloadTipsDialog call and reused afterwards, so
     * its click listener keeps the URL, name and icon from that first call.
     */
    private CommonDialog commonDialog;

    /**
     * 是否预初始化
     */
    private boolean isPreInit;

    /**
     * 文件下载
     */
    int filesize = 0;
    int currentsize = 0;
    /**
     * Name of the APK being fetched, set by fileDownload before the download starts. mHandler
     * compares the finished path's ending with it to tell the update package apart from icon
     * downloads.
     */
    String apkFileName = "";
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs this object. OkHttpHelper's DOWNLOAD_* messages and the runnable posted by
     * fileDownload run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The total size sent with DOWNLOAD_SIZE is kept in filesize; only the percentage
            // messages move the UI.
            if (msg.what == OkHttpHelper.DOWNLOAD_SIZE) {
                filesize = msg.arg1;
            } else if (msg.what == OkHttpHelper.DOWNLOAD_PROGRESS) {
                // arg1 is treated as a percentage because the bar's maximum is fixed at 100; for
                // example, arg1 = 37 shows 37 on both the bar and the number view.
                int p = msg.arg1;
                // The bar is only touched once initDownloadDialog has created the dialog; progress
                // that arrives earlier is dropped.
                if (downloadDialog != null) {
                    progressBar.setMax(100);
                    progressBar.setProgress(p);
                    tvProgress.setProgress(p);
                }
            } else if (msg.what == OkHttpHelper.DOWNLOAD_DONE) {
                // The finished file path arrives in the bundle under the key "icon" for APK and
                // icon downloads alike.
                String path = msg.getData().getString("icon");
                // A path ending in apkFileName selects the update. For example, apkFileName
                // "Gamev1.2.apk" installs that file from CacheManager's APK directory and then
                // closes the progress dialog.
                if (downloadDialog != null && path.endsWith(apkFileName)) {
                    String fdir = CacheManager.getInstance().getApkDir().getPath();
                    File apkFile = new File(fdir, apkFileName);
                    ApkUtils.install(gameActivity, apkFile);
                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                } else {
                    // Otherwise the file ending tells which float icon is now on disk. These
                    // endings match the fn names that downIcon passes, and setting the matching
                    // Yq277FloatView flag switches that icon to the downloaded file.
                    if (path.endsWith("trial.png")) {
                        Yq277FloatView.isUseIconFileTrial = true;
                    } else if (path.endsWith("float.png")) {
                        Yq277FloatView.isUseIconFileFloat = true;
                    } else if (path.endsWith("fl.png")) {
                        Yq277FloatView.isUseIconFileFloatLeft = true;
                    } else if (path.endsWith("fr.png")) {
                        Yq277FloatView.isUseIconFileFloatRight = true;
                    } else if (path.endsWith("ft.png")) {
                        Yq277FloatView.isUseIconFileFloatTop = true;
                    } else if (path.endsWith("fb.png")) {
                        Yq277FloatView.isUseIconFileFloatBottom = true;
                    }
                }
            } else {
                // Any other message code closes the download dialog if it is showing.
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
            }
        }
    };

    /**
     * 游戏累计登录时长控制
     */
    private boolean isLimitTimeRange = false;
    /**
     * Hour bounds parsed from between_time by parseRangeTime. While either is still -1,
     * isInRangeTime returns false.
     */
    private int hourInDayStart = -1;
    private int hourInDayEnd = -1;

    /**
     * Seconds counted since the last report. The timer task resets it at 120, so a report goes out
     * every 24 ticks of 5 seconds.
     */
    private int smallCount = 0;
    /**
     * Read only by the timer task; while it is true, ticks add no time and run no checks.
     */
    boolean isPause = false;
    /**
     * yyyyMMdd stamp of the last 120-second report, used to detect a change of day between two
     * reports.
     */
    private String lastDate = null;
    /**
     * One Timer whose background thread runs task. initTimeDown schedules it at most once.
     */
    private final Timer timer = new Timer();
    private boolean isTimeDownStarted = false;

    /**
     * Runs every 5 seconds on the Timer thread. The limit check comes before the increment: with
     * onlineTime 3595 and maxTime 3600, one tick only raises the time to 3600, and the next tick
     * finds 3600 >= 3600 and shows the certification dialog.
     */
    private final TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (!isPause) {
                if (SDKModel.getInstance().onlineTime >= SDKModel.getInstance().maxTime) {
                    showCertificationDialog();
                }
                smallCount += 5;
                SDKModel.getInstance().onlineTime += 5;
                // This callback runs on the Timer thread, not the UI thread.
                if (mGameTimeCallback != null) mGameTimeCallback.onTimeUpdate(SDKModel.getInstance().onlineTime);
                if (smallCount >= 120) {
                    smallCount = 0;
                    String today = formatTime();
                    // When the date changes between two reports, the counter restarts at 120, the
                    // length of one reporting interval, instead of at 0.
                    if (lastDate != null && !lastDate.equals(today)) {
                        SDKModel.getInstance().onlineTime = 120;
                    }
                    lastDate = today;
                    // The night-time limit applies only while isLimitTimeRange is set and
                    // idCardType is below 2.
                    if (isLimitTimeRange && SDKModel.getInstance().idCardType < 2) {
                        if (isInRangeTime()) {
                            // Dialogs must be created on the UI thread, so the Timer thread posts
                            // the work through the activity.
                            if (gameActivity != null) gameActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog2();
                                }
                            });
                        } else {
                            // Once the current hour leaves the limited range, the range dialog is
                            // closed, so the block lifts on the next report.
                            if (gameActivity != null) gameActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog2 != null && dialog2.isShowing()) dialog2.dismiss();
                                }
                            });
                        }
                    }
                    // The total is reported on every 120-second boundary, whatever the range check
                    // decided.
                    updateUserGameTime(SDKModel.getInstance().onlineTime);
                }
            }
        }
    };
    /**
     * Set when the player taps the certification button in dialog. resume() then reloads the
     * certification state once the game activity returns to the foreground.
     */
    private boolean has2Cert = false;
    /**
     * dialog is for idCardType 0 and has a certification button; dialog1 is for type 1 and offers
     * exit only; dialog2 is the time-range block that uses description2.
     */
    private Dialog dialog = null;
    private Dialog dialog1 = null;
    private Dialog dialog2 = null;
    /**
     * Stored together with isPreInit by onApplicationCreate, but only when a non-empty params
     * string is given.
     */
    private Application mApp = null;

    //渠道标志
    public abstract String getSDKTag();

    /**
     * Key passed to OkHttpHelper's encryptData or encryptPayData when the pay, user-centre, trial
     * and certification data is signed.
     */
    public abstract String getSignKey();

    /**
     * The plain key is RSA-encrypted with RSAEncrypt.pub, Base64-encoded and sent as the
     * access_token query parameter.
     */
    public abstract String getAESKey();

    /**
     * Handed to H5WebActivity together with the login URL.
     */
    public abstract String getKefuInfo();

    public abstract String getPf();

    /**
     * 设置日志输出
     */
    public void setDebug(boolean debug) {
        // true logs at FULL level and false at NONE. Thread info is hidden, and each entry shows
        // one stack method.
        Debugger.init().hideThreadInfo().setMethodCount(1).setLogLevel(debug ? LogLevel.FULL : LogLevel.NONE);
    }

    public void setFloatWindowLogger(boolean value) {
        this.isFloatWindowLog = value;
    }

    public boolean isFloatWindowLogger() {
        return isFloatWindowLog;
    }

    /**
     * 初始化SDK
     *
     * @param activity 游戏主Activity
     */
    public void init(Activity activity, String appid, String gameID, String appKey) {
        // Each failed argument check reports onInit(false) on the UI thread when a callback is
        // registered, then returns before the ids are stored. A null activity returns even before
        // gameActivity is set.
        if (activity == null) {
            if (mCallback != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }
        gameActivity = activity;
        // Runs before the id checks, so the APK comment is read even when a later argument is
        // empty.
        SdkUtils.readApkComment(gameActivity);
        if (TextUtils.isEmpty(appid)) {
            if (mCallback != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }
        if (TextUtils.isEmpty(gameID)) {
            if (mCallback != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            if (mCallback != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }

        // The ids are stored only after all four checks pass; doInit and the certification
        // requests read them later.
        this.appId = appid;
        this.gameId = gameID;
        this.appKey = appKey;
        // Selects the first base URL. The user-centre, trial and certification URLs are built
        // later from Constant.HTTP_URL.
        Constant.HTTP_URL = Constant.HTTP_URLS[0];
        // Both helpers need the activity before initPermission can query or request permissions.
        PermissionUtils.init(gameActivity);
        PhoneUtils.init(gameActivity);

        /**
         * 检查应用权限
         */
        initPermission();

        /**
         * 初始化API
         */
        initSDKApi();
    }

    /**
     * 初始化应用权限
     */
    private void initPermission() {
        // When the permissions are already granted, nothing happens here. init then calls
        // initSDKApi right after this method, even while a request is still pending; in that case
        // initSDKApi reports the denied permissions through onInit, and onGranted retries it.
        if (PermissionUtils.isGranted(permissions)) {
        } else {
            PermissionUtils.permission(permissions).rationale(new PermissionUtils.OnRationaleListener() {
                @Override
                public void rationale(ShouldRequest shouldRequest) {
                    // On a rationale prompt, the request is simply shown again.
                    shouldRequest.again(true);
                }
            }).callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> permissionsGranted) {
                    // Retries initialisation after the player grants access; checkInit inside
                    // initSDKApi stops a second init if one has already succeeded.
                    initSDKApi();
                }

                @Override
                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                    // On denial, the player gets a notice whose button opens the app's settings
                    // page. Initialisation is not retried from here.
                    AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity);
                    builder.setTitle("友情提醒").setMessage("尊敬的用户，由于需要构建更便捷的账户系统，更优质的用户体验，请先允许所需权限。我们的职责是保护每个用户的隐私。")
                            .setPositiveButton("同意,去授权", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionUtils.launchAppDetailsSettings();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }).request();
        }
    }

    /**
     * 检查应用权限
     */
    private void initSDKApi() {
        /**
         * 如果已经初始化返回
         */
        if (checkInit()) {
            // checkInit reads SDKModel's flag, which handleSDKInfo sets only after an "ok" reply.
            // A second call made before that reply arrives therefore sends another init request.
            Debugger.e("SDK已经初始化了");
            return;
        }

        /**
         * 检查网络
         */
        if (!NetworkUtils.isAvailable(gameActivity)) {
            // With no network, init stops here without calling onInit.
            Debugger.e("网络不可用。");
            return;
        }
        /**
         * 检查应用权限
         */
        int targetSdkVersion = gameActivity.getApplicationInfo().targetSdkVersion;
        // Runtime grants are checked only when both the app's target and the device are at API 23
        // or higher; older combinations grant at install time.
        if (targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] deniedPermissions = PermissionUtil.getDeniedPermissions(gameActivity, permissions);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                StringBuilder errorMsg = new StringBuilder();
                for (int i = 0; i < deniedPermissions.length; i++) {
                    // One line per denied permission, e.g. two denials give two "…申请失败" lines in
                    // the message passed to onInit.
                    errorMsg.append("权限" + deniedPermissions[i] + "申请失败").append("\n");
                }
                if (mCallback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onInit(false, errorMsg.toString());
                        }
                    });
                }
                return;
            }
        }

        /**
         * 执行初始化
         */
        doEmulatorCheck();
        // doInit does not wait for the emulator check, which finishes on its own thread.
        doInit();

    }

    private void doEmulatorCheck() {
        // The system-property scan runs on an IO thread. Its result is stored in SDKModel whenever
        // it completes, and errors are only printed.
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = getActivity();
                    if (activity != null) {
                        EmulatorCheckUtil.getSingleInstance().readSysProperty(activity, new EmulatorMapCallback() {
                            @Override
                            public void onResult(boolean isEmulator, TreeMap<String, String> result) {
                                SDKModel.getInstance().setEmulator(isEmulator);
                                Log.e(PLATFORM_YOUQU, "是否为模拟器 : " + isEmulator);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 执行初始化
     */
    private void doInit() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = gameActivity.getPackageManager().getApplicationInfo(gameActivity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The meta-data version is only logged; SDKModel gets getSdkVersion() instead.
        String version = appInfo.metaData.getString("sdk_version_name");
        Log.e("SDK", "sdkVersion : " + version);
        String tgid = SdkUtils.getTgid();
        String pf = SdkUtils.getPf();
        // The subclass tag is stored now and may be replaced by the server's user_share value in
        // handleSDKInfo.
        SDKModel.getInstance().setSdkPlatformTag(getSDKTag());
        SDKModel.getInstance().setSdkVersion(getSdkVersion());
        // A TreeMap keeps the form keys in sorted order: appid, appkey, client_type, pf, tgid.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("client_type", "1");
        map.put("pf", pf);
        map.put("appid", appId);
        map.put("tgid", tgid);
        map.put("appkey", appKey);
        // Only a non-empty response is parsed. An empty or null result leads to no onInit call at
        // all.
        OkHttpHelper.getInstance().doPost(Constant.INIT, map, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    handleSDKInfo(result);
                }
            }
        });
    }

    /**
     * 解析SDK信息
     */
    private void handleSDKInfo(String response) {
        // Logs the full server response.
        Debugger.e("response:" + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String state = jsonObject.optString("state");
            /**
             * 服务器传来的错误信息
             */
            final String message = jsonObject.optString("msg");
            /**
             * 解析sdk基本信息数据
             */
            if (!jsonObject.isNull("data")) {
                // getJSONObject throws when data is not an object. The catch below then reports
                // "服务器数据异常" through onInit.
                JSONObject dataObj = jsonObject.getJSONObject("data");
                if ("ok".equals(state)) {
                    SDKModel.getInstance().setAppid(appId);
                    // The whole response is stored, and getSDKInfo returns the bean SDKModel
                    // builds from it.
                    SDKModel.getInstance().setSDKInfo(response);
                    SDKInfoBean sdkInfoBean = SDKModel.getInstance().getSDKInfo();
                    AppsUtils.AppInfo appInfo = AppsUtils.getAppInfo(gameActivity);
                    int versionCode = appInfo.getVersionCode();
                    String name = appInfo.getName();
                    String versionName = appInfo.getVersionName();
                    // The display name for the update, e.g. app name "Game" and versionName "1.2"
                    // give "Gamev1.2.apk".
                    String downloadName = name + "v" + versionName + ".apk";
                    String down_url = sdkInfoBean.getDown_url();
                    Debugger.e("down_url:" + down_url);
                    Debugger.e("versionCode:" + versionCode);
                    Debugger.e("Andsvscode:" + sdkInfoBean.getAndsvscode());
                    // An update is offered only when the server's Andsvscode is greater than the
                    // installed versionCode, e.g. 12 against 11. The empty icon argument makes
                    // cancelling the later progress dialog end the process.
                    if (sdkInfoBean.getAndsvscode() > versionCode) {
                        showDownloadTipsDialog(gameActivity, down_url, downloadName, "");
                    }
                    String sdkTag = sdkInfoBean.getUser_share();
                    if (!TextUtils.isEmpty(sdkTag)) {
                        SDKModel.getInstance().setSdkPlatformTag(sdkTag);
                    }
                    // The flag is set before onInit is posted, so calls made from inside the
                    // callback already pass checkInit.
                    SDKModel.getInstance().setIsInit(true);
                    if (mCallback != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onInit(true, "init success");
                            }
                        });
                    }
                    // Each icon is checked after the init callback. The file names given here are
                    // the endings that mHandler matches when a download completes.
                    downIcon(sdkInfoBean.getTrial_icon(), "trial.png", "trial");
                    downIcon(sdkInfoBean.getBuoy_iocn(), "float.png", "float");
                    downIcon(sdkInfoBean.getBuoy_icon_left(), "fl.png", "fl");
                    downIcon(sdkInfoBean.getBuoy_icon_right(), "fr.png", "fr");
                    downIcon(sdkInfoBean.getBuoy_icon_top(), "ft.png", "ft");
                    downIcon(sdkInfoBean.getBuoy_icon_bottom(), "fb.png", "fb");

                } else {
                    // Any state other than "ok" passes the server's msg to onInit(false).
                    if (mCallback != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onInit(false, message);
                            }
                        });
                    }
                }
            } else {
                // A missing or null data field also fails init, using whatever msg the server
                // sent.
                Debugger.e("data = null");
                if (mCallback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onInit(false, message);
                        }
                    });
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (mCallback != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onInit(false, "服务器数据异常");
                    }
                });
            }
            Debugger.e("JSONException:" + e.getMessage());
        }
    }

    /**
     * Decides for one icon type whether Yq277FloatView uses a cached file. An empty URL clears the
     * flag; an existing file whose stored URL equals the new one sets the flag at once; otherwise
     * the file is downloaded and mHandler sets the flag on DOWNLOAD_DONE.
     */
    private void downIcon(String icon, String fn, String type) {
        if (TextUtils.isEmpty(icon)) {
            if (type.equals("trial")) Yq277FloatView.isUseIconFileTrial = false;
            else if (type.equals("float")) Yq277FloatView.isUseIconFileFloat = false;
            else if (type.equals("fl")) Yq277FloatView.isUseIconFileFloatLeft = false;
            else if (type.equals("fr")) Yq277FloatView.isUseIconFileFloatRight = false;
            else if (type.equals("ft")) Yq277FloatView.isUseIconFileFloatTop = false;
            else if (type.equals("fb")) Yq277FloatView.isUseIconFileFloatBottom = false;
        } else {
            File cacheDir = gameActivity.getExternalCacheDir();
            File iconFile = new File(cacheDir, fn);
            // The last URL for each type is kept in preferences under "277sy-icon" plus the type,
            // e.g. "277sy-icontrial".
            SPUtils utils = new SPUtils(gameActivity, "277sy");
            if (iconFile.exists()) {
                String url = utils.getString("277sy-icon" + type, "");
                // A changed URL for a file that already exists triggers a fresh download to the
                // same name.
                if (!icon.equals(url)) {
                    OkHttpHelper.getInstance().download(icon, mHandler, fn);
                } else {
                    if (type.equals("trial")) Yq277FloatView.isUseIconFileTrial = true;
                    else if (type.equals("float")) Yq277FloatView.isUseIconFileFloat = true;
                    else if (type.equals("fl")) Yq277FloatView.isUseIconFileFloatLeft = true;
                    else if (type.equals("fr")) Yq277FloatView.isUseIconFileFloatRight = true;
                    else if (type.equals("ft")) Yq277FloatView.isUseIconFileFloatTop = true;
                    else if (type.equals("fb")) Yq277FloatView.isUseIconFileFloatBottom = true;
                }
            } else {
                // The URL is recorded before the download starts, so a later call can compare
                // against it.
                utils.putString("277sy-icon" + type, icon);
                OkHttpHelper.getInstance().download(icon, mHandler, fn);
            }
        }
    }

    /**
     * 登录
     */
    public void login(Activity activity) {
        /**
         * 检查网络
         */
        if (!NetworkUtils.isAvailable(activity)) {
            // Here the network is checked before initialisation; pay uses the opposite order.
            Debugger.e("网络不可用。");
            Toast.makeText(activity, "网络不可用，请连接网络后再试。", Toast.LENGTH_SHORT).show();
            return;
        }
        /**
         * 如果未初始化返回
         */
        if (!checkInit()) {
            Debugger.e("SDK还未初始化");
            return;
        }

        String url = SDKModel.getInstance().getSDKInfo().getLogin_url();
        Debugger.e("login_url:" + url);
        // The static field lets the web login page report its result to the same SY277Callback the
        // game registered.
        H5WebActivity.loginCallback = mCallback;
        H5WebActivity.goToWebActivity(activity, url, H5WebActivity.TYPE_LOGIN, getKefuInfo());


    }

    public void pay(Activity activity, PayParams params) {
        /**
         * 如果未初始化返回
         */
        if (!checkInit()) {
            Debugger.e("SDK还未初始化");
            return;
        }
        /**
         * 检查网络
         */
        if (!NetworkUtils.isAvailable(activity)) {
            Debugger.e("网络不可用。");
            Toast.makeText(activity, "网络不可用，请连接网络后再试。", Toast.LENGTH_SHORT).show();
            return;
        }

        /**
         * 支付参数加密
         */
        String gameid = SDKModel.getInstance().getSDKInfo().getGameid();
        String pid = String.valueOf(SDKModel.getInstance().getPid());
        // Unix time in seconds, placed in the signed data.
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        String username = params.getUsername();
        String token = params.getToken();
        String amount = String.valueOf(params.getAmount());
        String extendsinfo = params.getExtendsinfo();
        String servername = params.getServername();
        String role_id = params.getRole_id();
        String role_name = params.getRole_name();
        String product_name = params.getProduct_name();
        String out_trade_no = params.getOut_trade_no();

        // An empty extendsinfo is sent as "1".
        if (TextUtils.isEmpty(extendsinfo)) extendsinfo = "1";

        //参数检查
        if (TextUtils.isEmpty(servername)) {
            Debugger.e("servername必填");
            Toast.makeText(activity, "servername必填", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(username)) {
            Debugger.e("username必填");
            Toast.makeText(activity, "username必填", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(token)) {
            Debugger.e("token必填");
            Toast.makeText(activity, "token必填", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(product_name)) {
            Debugger.e("product_name必填");
            Toast.makeText(activity, "product_name必填", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(out_trade_no)) {
            Debugger.e("out_trade_no必填");
            Toast.makeText(activity, "out_trade_no必填", Toast.LENGTH_SHORT).show();
            return;
        }
        // The server gameid and pid must both parse to at least 1 before a payment can start.
        if (Integer.valueOf(gameid) < 1) {
            Debugger.e("初始化gameid参数错误");
            Toast.makeText(activity, "初始化gameid参数错误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Integer.valueOf(pid) < 1) {
            Debugger.e("初始化pid参数错误");
            Toast.makeText(activity, "初始化pid参数错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // At least one of role_id and role_name must be given.
        if (TextUtils.isEmpty(role_id) && TextUtils.isEmpty(role_name)) {
            Debugger.e("role_name 和 role_id 必填一个");
            Toast.makeText(activity, "支付失败-参数错误。", Toast.LENGTH_SHORT).show();
            return;
        }

        // The TreeMap sorts the keys, so the signed order is fixed: amount, extendsinfo, gameid,
        // oldtgid, out_trade_no, pid, product_name, role_id, role_name, servername, time, token,
        // username.
        TreeMap<String, String> mapSign = new TreeMap<>();
        mapSign.put("amount", amount);
        mapSign.put("extendsinfo", extendsinfo);
        mapSign.put("gameid", gameid);
        mapSign.put("pid", pid);
        mapSign.put("product_name", product_name);
        mapSign.put("role_id", role_id);
        mapSign.put("role_name", role_name);
        mapSign.put("servername", servername);
        mapSign.put("time", time);
        mapSign.put("token", token);
        mapSign.put("username", username);
        // The tgid read from the installed APK is sent as oldtgid.
        String tgid = SdkUtils.geTgidFromApk(activity);
        mapSign.put("oldtgid", tgid);
        mapSign.put("out_trade_no", out_trade_no);
        try {
            // The map is turned into signed payload text with the subclass's sign key and then
            // Base64-encoded for the query string.
            String plainTextData = OkHttpHelper.getInstance().encryptPayData(mapSign, getSignKey());
            String data = new String(Base64.encodeBase64(plainTextData.getBytes()));

            String plainTextAESKey = getAESKey();
            // The AES key travels RSA-encrypted and Base64-encoded as access_token next to the
            // data.
            String cryptoAESKey = RSAUtil.encryptByPublic(plainTextAESKey, RSAEncrypt.pub);
            String access_token = new String(Base64.encodeBase64(cryptoAESKey.getBytes()));

            //拼接完整支付地址
            String url = SDKModel.getInstance().getSDKInfo().getPay_url() + "?data=" + data + "&access_token=" + access_token + "&wx_paytype=h5";
            // The pay URL also carries wx_paytype=h5, and the page opens in H5WebActivity's pay
            // mode.
            Debugger.e("pay_url:" + url);
            /**
             * 调用游趣H5支付器
             */
            H5WebActivity.goToWebActivity(activity, url, H5WebActivity.TYPE_PAY);

        } catch (Exception e) {
            // Any failure during signing or encryption is only logged, and no callback reports it.
            e.printStackTrace();
            Debugger.e("pay error :" + e.getMessage());
        }
    }

    /**
     * 支付测试
     */
    public void payTest(Map<String, String> mapSign) {
        /**
         * 未加密字符串
         */
        String sign = mapAndString(mapSign);

        // Logs the URL-encoded key=value string built from the map and its MD5; nothing is sent.
        Debugger.e("sign:" + sign);
        Debugger.e("MD5(sign):" + MD5Utils.encode(sign));

        /**
         * 转义字符串
         */
        String plainTextData = mapAndString(mapSign);
        // Builds the same encoded string a second time and logs it as the plain data.
        Debugger.e("plainTextData:" + plainTextData);

    }

    /**
     * @param orientation 横竖屏标识
     */
    public void exit(Activity activity, int orientation) {
        /**
         * 检查网络
         */
        if (!NetworkUtils.isAvailable(activity)) {
            // Without a network, the activity is finished and the process is killed at once.
            activity.finish();
            Process.killProcess(Process.myPid());
        }
        /**
         * 如果未初始化返回
         */
        if (!checkInit()) {
            // Without init, the method returns before the close page can open.
            Debugger.e("SDK还未初始化");
            return;
        }

        String tgid = SdkUtils.getTgid(activity);
        String gameid = SDKModel.getInstance().getSDKInfo().getGameid();

        // The close page receives the server gameid and the activity's tgid as plain query
        // parameters, without signing.
        String url = SDKModel.getInstance().getSDKInfo().getClose_url() + "?gameid=" + gameid + "&tgid=" + tgid;
        Debugger.e("exit_url:" + url);

        // The orientation value is handed on so the exit page matches the game's screen mode.
        ExitWebActivity.goToWebActivity(activity, url, orientation);

    }

    public void reFreshGameData(Activity activity, GameDataParams gameDataParams) {
        // The request is skipped unless init succeeded, params are given and checkGameData()
        // accepts them.
        if (!checkInit()) {
            Debugger.e("您还没有初始化。");
            return;
        }
        if (gameDataParams == null) return;
        if (!gameDataParams.checkGameData()) return;
        Debugger.e(gameDataParams.toString());

        String gameid = SDKModel.getInstance().getSDKInfo().getGameid();
        String pid = String.valueOf(SDKModel.getInstance().getPid());
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        String username = gameDataParams.getUsername();
        String token = gameDataParams.getToken();
        // Numeric fields are converted with String.valueOf before being placed in the map.
        String game_level = String.valueOf(gameDataParams.getGame_level());
        String serverid = String.valueOf(gameDataParams.getServerid());
        String op = String.valueOf(gameDataParams.getOp());
        String servername = gameDataParams.getServername();
        String role_id = String.valueOf(gameDataParams.getRole_id());
        String role_name = gameDataParams.getRole_name();
        // Unlike pay, this data is posted as a plain form with client_type "1" and is neither
        // signed nor encrypted.
        TreeMap<String, String> mapSign = new TreeMap<>();
        mapSign.put("client_type", "1");
        mapSign.put("gameid", gameid);
        mapSign.put("game_level", game_level);
        mapSign.put("op", op);
        mapSign.put("pid", pid);
        mapSign.put("role_id", role_id);
        mapSign.put("role_name", role_name);
        mapSign.put("servername", servername);
        mapSign.put("serverid", serverid);
        mapSign.put("token", token);
        mapSign.put("username", username);
        // The reply is parsed, but an "ok" state triggers no further action.
        OkHttpHelper.getInstance().doPost(Constant.REFRESH_GAME_DATA, mapSign, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String state = jsonObject.optString("state");
                        /**
                         * 服务器传来的错误信息
                         */
                        final String msg = jsonObject.optString("msg");
                        if ("ok".equals(state)) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Empty hooks that subclasses can override.
     */
    public void logStartTime() {
    }

    public void exitStartTime() {
    }

    public void showDownloadTipsDialog(Context context, String down_url, String fileName, String icon) {
        // The dialog is built only once; later calls just show it again.
        if (commonDialog == null) {
            View view = LayoutInflater.from(context).inflate(MResource.getResourceId(context, "layout", "yqsdk_layout_dialog_download_tips"), null);
            // 320 dp wide with wrap-content height, centred on screen.
            commonDialog = new CommonDialog(context, view, SizeUtils.dp2px(context, 320), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // The dialog cannot be dismissed by back or an outside tap, so the update button is
            // the only way out.
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.setCancelable(false);
            View tvUpdate = commonDialog.findViewById(MResource.getResourceId(context, "id", "tvUpdate"));
            tvUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the download. This dialog stays open, and the progress dialog appears
                    // over it.
                    fileDownload(context, down_url, fileName, icon);
                }
            });
        }
        commonDialog.show();
    }

    public void fileDownload(Context mContext, final String urlPath, String fileName, String apkIcon) {
        // The name gets ".apk" appended when it lacks it, e.g. "Game" becomes "Game.apk".
        if (!fileName.endsWith(".apk")) {
            fileName = fileName + ".apk";
        }
        // An empty URL starts nothing and shows no dialog.
        if (!TextUtils.isEmpty(urlPath)) {
            // apkFileName is set before the download starts, so mHandler can recognise the
            // finished file.
            apkFileName = fileName;
            OkHttpHelper.getInstance().download(urlPath, mHandler, fileName);
            String finalFileName = fileName;
            // The dialog is built on mHandler's thread, the same thread that later applies the
            // progress messages.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The label drops ".apk", e.g. "Gamev1.2.apk" shows as "Gamev1.2".
                    initDownloadDialog(mContext, urlPath, finalFileName.replace(".apk", ""), apkIcon);
                }
            });
        }
    }

    private void initDownloadDialog(Context mContext, String urlPath, String fileName, String icon) {
        View view = LayoutInflater.from(mContext).inflate(MResource.getResourceId(mContext, "layout", "yqsdk_layout_download"), null);

        ivIcon = view.findViewById(MResource.getResourceId(mContext, "id", "ivIcon"));
        btnCancel = view.findViewById(MResource.getResourceId(mContext, "id", "btnCancel"));
        tvName = view.findViewById(MResource.getResourceId(mContext, "id", "tvName"));
        btnConfirm = view.findViewById(MResource.getResourceId(mContext, "id", "btnDownload"));
        progressBar = view.findViewById(MResource.getResourceId(mContext, "id", "progress_bar"));
        tvProgress = view.findViewById(MResource.getResourceId(mContext, "id", "tv_progress"));
        // When an icon URL is given, Picasso loads it cropped to a circle and the label shows the
        // file name; otherwise the label and icon come from the host app.
        if (icon != null && !icon.isEmpty()) {
            new Picasso.Builder(gameActivity).build().load(icon).transform(new CircleTransform()).into(ivIcon);
            tvName.setText(fileName);
        } else {
            AppsUtils.AppInfo appInfo = AppsUtils.getAppInfo(mContext);
            String name = appInfo.getName();
            ivIcon.setImageDrawable(appInfo.getIcon());
            tvName.setText(name);
        }
        // Assigning downloadDialog is what lets mHandler start updating progress.
        downloadDialog = new CommonDialog(mContext, view, SizeUtils.dp2px(mContext, 320), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
                // With no icon, as on the update path from handleSDKInfo, cancelling the download
                // also kills the game process.
                if (icon == null || icon.isEmpty()) {
                    Process.killProcess(Process.myPid());
                }
            }
        });
        // Confirm only hides the dialog; the download keeps running, and mHandler still installs
        // the file when it finishes.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
            }
        });
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
    }

    /**
     * True only after handleSDKInfo has accepted an "ok" init reply.
     */
    public boolean checkInit() {
        return SDKModel.getInstance().isInit();
    }

    /**
     * Defaults to URL-encoding each value.
     */
    protected String mapAndString(Map<String, String> map) {
        return mapAndString(map, true);
    }

    /**
     * Joins entries as key=value pairs separated by '&', in the map's iteration order, which is
     * sorted for a TreeMap.
     */
    protected String mapAndString(Map<String, String> map, boolean isNeedUrlEncode) {
        StringBuilder sb = new StringBuilder();
        Iterator iter = map.keySet().iterator();
        String value;
        while (iter.hasNext()) {
            Object key = iter.next();
            if (isNeedUrlEncode) {
                try {
                    // URLEncoder turns spaces into '+', e.g. {a="x y", b="1"} gives "a=x+y&b=1".
                    // If encoding fails, the value is sent as empty.
                    value = URLEncoder.encode(map.get(key), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    value = "";
                }
            } else {
                value = map.get(key);
            }
            sb.append(key).append("=").append(value).append("&");
        }

        // Removes the trailing '&'. The map must hold at least one entry, because on an empty map
        // the end index is -1 and substring throws.
        return sb.substring(0, sb.length() - 1);
    }

    public void goToUserCenter(Context context) {
        if (!checkInit()) {
            Debugger.e("SDK还未初始化");
            return;
        }
        SDKUserInfoBean userInfoBean = SDKModel.getInstance().getUserInfo();
        // A logged-in user in SDKModel is required; without one, the method only logs.
        if (userInfoBean == null) {
            Debugger.e("您还未登录！");
            return;
        }

        String token = userInfoBean.getToken();
        String username = userInfoBean.getUsername();
        String gameid = SDKModel.getInstance().getSDKInfo().getGameid();
        // Unix time in seconds, placed in the signed data.
        String time = "" + System.currentTimeMillis() / 1000;

        TreeMap<String, String> mapSign = new TreeMap<>();
        mapSign.put("token", token);
        mapSign.put("time", time);
        mapSign.put("username", username);
        mapSign.put("gameid", gameid);
        try {

            // Uses encryptData, whereas pay and the certification page use encryptPayData.
            String data = OkHttpHelper.getInstance().encryptData(mapSign, getSignKey());

            data = new String(Base64.encodeBase64(data.getBytes()));

            String plainTextAESKey = getAESKey();
            String cryptoAESKey = RSAUtil.encryptByPublic(plainTextAESKey, RSAEncrypt.pub);
            String access_token = new String(Base64.encodeBase64(cryptoAESKey.getBytes()));

            // Unlike pay, the page path from SDKInfo is appended to Constant.HTTP_URL.
            String url = Constant.HTTP_URL + SDKModel.getInstance().getSDKInfo().getBuoy_url() + "?data=" + data + "&access_token=" + access_token;
            Debugger.e("usercenter_url:" + url);
            H5WebActivity.goToWebActivity(context, url, H5WebActivity.TYPE_PAGE);
        } catch (Exception e) {
            e.printStackTrace();
            Debugger.e("floatButton error :" + e.getMessage());
        }
    }

    /**
     * Builds the same signed data and access_token as the user centre, with the trial path
     * instead.
     */
    public void goToTrialPage(Activity activity) {
        if (!checkInit()) {
            Debugger.e("SDK还未初始化");
            return;
        }
        SDKUserInfoBean userInfoBean = SDKModel.getInstance().getUserInfo();
        if (userInfoBean == null) {
            Debugger.e("您还未登录！");
            return;
        }

        String token = userInfoBean.getToken();
        String username = userInfoBean.getUsername();
        String gameid = SDKModel.getInstance().getSDKInfo().getGameid();
        String time = "" + System.currentTimeMillis() / 1000;

        TreeMap<String, String> mapSign = new TreeMap<>();
        mapSign.put("token", token);
        mapSign.put("time", time);
        mapSign.put("username", username);
        mapSign.put("gameid", gameid);
        try {

            String data = OkHttpHelper.getInstance().encryptData(mapSign, getSignKey());

            data = new String(Base64.encodeBase64(data.getBytes()));

            String plainTextAESKey = getAESKey();
            String cryptoAESKey = RSAUtil.encryptByPublic(plainTextAESKey, RSAEncrypt.pub);
            String access_token = new String(Base64.encodeBase64(cryptoAESKey.getBytes()));

            String url = Constant.HTTP_URL + SDKModel.getInstance().getSDKInfo().getTrialUrl() + "?data=" + data + "&access_token=" + access_token;
            Debugger.e("usercenter_url:" + url);
            // The trial page opens in ExitWebActivity, locked to landscape.
            ExitWebActivity.goToWebActivity(activity, url, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } catch (Exception e) {
            e.printStackTrace();
            Debugger.e("floatButton error :" + e.getMessage());
        }
    }

    public Context getContext() {
        return gameActivity;
    }

    public Activity getActivity() {
        return gameActivity;
    }

    /**
     * Without a logged-in user, no request is sent and the play timer does not start.
     */
    public void getUserCertification() {
        SDKUserInfoBean info = SDKModel.getInstance().getUserInfo();
        if (info != null) {
            String username = info.getUsername();
            String token = info.getToken();
            TreeMap<String, String> map = new TreeMap<>();
            map.put("username", username);
            map.put("token", token);
            // Sends the gameid given to init.
            map.put("gameid", gameId);
            OkHttpHelper.getInstance().doPost(Constant.GET_USER_CERTIFICATION, map, new StringCallback() {
                @Override
                public void onResult(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String state = jsonObject.optString("state");
                            /**
                             * 服务器传来的错误信息
                             */
                            final String msg = jsonObject.optString("msg");
                            if ("ok".equals(state)) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    int onlineTime = 0;
                                    JSONObject infoJson = data.optJSONObject("info");
                                    // A missing info object or online_duration counts as 0 seconds
                                    // already played.
                                    if (infoJson != null) onlineTime = infoJson.optInt("online_duration", 0);
                                    int maxTime = data.optInt("max_time", 0);
                                    int idCardType = data.optInt("is_check_idcard", 0);
                                    int openLimitTime = data.optInt("open_time_limit", 0);
                                    // The night-time limit is active only when open_time_limit is
                                    // exactly 1.
                                    isLimitTimeRange = openLimitTime == 1;
                                    // When between_time is absent, "22-8" is used, giving a
                                    // limited range from 22:00 to 08:00.
                                    String betweenTime = data.optString("between_time", "22-8");
                                    parseRangeTime(betweenTime);
                                    if (mGameTimeCallback != null) mGameTimeCallback.onUserIdCardType(idCardType);
                                    String description = data.optString("description", "");
                                    String description2 = data.optString("description_2", "");
                                    // Stores the identity level, the limit and the played time for
                                    // the timer task and the dialogs to read.
                                    SDKModel.getInstance().setIdInfo(idCardType, maxTime, onlineTime, description, description2, hourInDayStart, hourInDayEnd);
                                    // Starts the 5-second timer on the first successful reply;
                                    // later replies only refresh the stored values.
                                    initTimeDown();
                                    // A level of 2 or more closes any blocking dialog, e.g. after
                                    // the player returns from a successful certification.
                                    if (idCardType >= 2) {
                                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                        if (dialog1 != null && dialog1.isShowing()) dialog1.dismiss();
                                        if (dialog2 != null && dialog2.isShowing()) dialog2.dismiss();
                                    }
                                    // The range dialog is shown at once here rather than waiting
                                    // up to 120 seconds for the timer's next range check.
                                    if (isLimitTimeRange && idCardType < 2 && isInRangeTime() && gameActivity != null) {
                                        gameActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showDialog2();
                                            }
                                        });
                                    }
                                }
                            } else {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Hours come from the Asia/Shanghai zone whatever the device zone is. For start 9 and end 17,
     * hours 9 to 16 are in range; for 22 and 8, the range wraps midnight, so 23 and 7 are in and 8
     * is out. When start equals end, the wrap branch matches every hour.
     */
    private boolean isInRangeTime() {
        boolean inRange = false;
        if (hourInDayEnd < 0 || hourInDayStart < 0) return inRange;
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        Date dt = new Date();
        Calendar c = Calendar.getInstance(tz, Locale.CHINA);
        c.setTime(dt);
        int nowH = c.get(Calendar.HOUR_OF_DAY);
        if (hourInDayStart < hourInDayEnd ? nowH >= hourInDayStart && nowH < hourInDayEnd
                : nowH >= hourInDayStart || nowH < hourInDayEnd) {
            inRange = true;
        }
        return inRange;
    }

    private void parseRangeTime(String range) {
        try {
            // A null, empty or dash-less value keeps the previous bounds.
            if (TextUtils.isEmpty(range) || !range.contains("-")) return;
            // For "22-", split drops the empty trailing part, so ts[1] throws after hourInDayStart
            // is already 22. The exception is caught, and hourInDayEnd keeps its old value.
            String[] ts = range.split("-");
            hourInDayStart = Integer.parseInt(ts[0]);
            hourInDayEnd = Integer.parseInt(ts[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the timer task on the Timer thread; it reads the current user's name and token
     * from SDKModel.
     */
    public void updateUserGameTime(int time) {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("username", SDKModel.getInstance().getUserInfo().getUsername());
        map.put("token", SDKModel.getInstance().getUserInfo().getToken());
        map.put("gameid", gameId);
        map.put("online_duration", "" + time);
        OkHttpHelper.getInstance().doPost(Constant.UPDATE_USER_GAME_ONLINE, map, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String state = jsonObject.optString("state");
                        /**
                         * 服务器传来的错误信息
                         */
                        final String msg = jsonObject.optString("msg");
                        // Reports to the game callback whether the server answered "ok".
                        if (mGameTimeCallback != null) mGameTimeCallback.onSend("ok".equals(state));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens the certification web page with the user's token and name, signed like pay data.
     * Without a logged-in user, nothing happens.
     */
    public void jump2Certification() {
        SDKUserInfoBean info = SDKModel.getInstance().getUserInfo();
        if (info != null) {
            String username = info.getUsername();
            String token = info.getToken();

            TreeMap<String, String> mapSign = new TreeMap<>();
            mapSign.put("token", token);
            mapSign.put("username", username);
            mapSign.put("gameid", gameId);
            try {
                String plainTextData = OkHttpHelper.getInstance().encryptPayData(mapSign, getSignKey());
                String data = new String(Base64.encodeBase64(plainTextData.getBytes()));

                String plainTextAESKey = getAESKey();
                String cryptoAESKey = RSAUtil.encryptByPublic(plainTextAESKey, RSAEncrypt.pub);
                assert cryptoAESKey != null;
                String access_token = new String(Base64.encodeBase64(cryptoAESKey.getBytes()));

                // The page path is appended to Constant.HTTP_URL, with the signed data and
                // access_token as query parameters.
                String url = Constant.HTTP_URL + Constant.CERTIFICATION_PAGE + "?data=" + data + "&access_token=" + access_token;
                H5WebActivity.goToWebActivity(gameActivity, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the device's default time zone, unlike isInRangeTime, which fixes Asia/Shanghai.
     */
    private String formatTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date date = new Date();
        return format.format(date);
    }

    /**
     * Level 1 gets dialog1 with exit only; level 0 gets dialog with a certification button. The
     * work is posted to the UI thread because the timer task calls this method.
     */
    private void showCertificationDialog() {
        if (SDKModel.getInstance().idCardType < 2 && gameActivity != null) {
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SDKModel.getInstance().idCardType == 1) {
                        showDialog1();
                    } else {
                        showDialog0();
                    }
                }
            });
        }
    }

    /**
     * Meant for the game's own resume hook. It re-queries certification only after the
     * certification button was tapped and only for the same activity object, then clears the flag.
     */
    public void resume(Activity act) {
        if (has2Cert && act == gameActivity) {
            getUserCertification();
            has2Cert = false;
        }
    }

    private void showDialog0() {
        if (SDKModel.getInstance().idCardType >= 2) return;
        // An open dialog is not stacked again on each 5-second tick.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new Dialog(gameActivity);
        @SuppressLint("DiscouragedApi") int layoutId = MResource.getResourceId(gameActivity, "layout", "yqsdk_certification0");
        dialog.setContentView(layoutId);
        // A transparent window background leaves only the layout's own shape visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        @SuppressLint("DiscouragedApi") TextView tvContent = dialog.findViewById(MResource.getResourceId(gameActivity, "id", "yqTvContent"));
        String des = SDKModel.getInstance().description;
        // Text after the first "。" is coloured #FE4066. For example, "First。Second" gives arr[0] =
        // "First", so the span runs from index 6 to the end and colours "Second".
        if (des.contains("。")) {
            String[] arr = des.split("。");
            if (arr.length == 2 && TextUtils.isEmpty(arr[1])) {
                tvContent.setText(des);
            } else {
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#FE4066"));
                SpannableString ss = new SpannableString(des);
                ss.setSpan(fcs, arr[0].length() + 1, des.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tvContent.setText(ss);
            }
        } else {
            tvContent.setText(des);
        }
        @SuppressLint("DiscouragedApi") TextView tvExit = dialog.findViewById(MResource.getResourceId(gameActivity, "id", "yqTvExit"));
        @SuppressLint("DiscouragedApi") TextView tvCertification = dialog.findViewById(MResource.getResourceId(gameActivity, "id", "yqTvCertification"));
        tvCertification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before leaving the game, so resume() can refresh the state when
                // the player comes back.
                has2Cert = true;
                jump2Certification();
            }
        });
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exiting finishes the activity and ends the VM with System.exit(0).
                dialog.dismiss();
                gameActivity.finish();
                System.exit(0);
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Uses the same text handling as showDialog0 but a layout with exit only, so a level-1 player
     * cannot start certification from here.
     */
    private void showDialog1() {
        if (SDKModel.getInstance().idCardType >= 2) return;
        if (dialog1 != null && dialog1.isShowing()) return;
        dialog1 = new Dialog(gameActivity);
        @SuppressLint("DiscouragedApi") int layoutId = MResource.getResourceId(gameActivity, "layout", "yqsdk_certification1");
        dialog1.setContentView(layoutId);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        @SuppressLint("DiscouragedApi") TextView tvContent = dialog1.findViewById(MResource.getResourceId(gameActivity, "id", "yqTvContent"));
        String des = SDKModel.getInstance().description;
        if (des.contains("。")) {
            String[] arr = des.split("。");
            if (arr.length == 2 && TextUtils.isEmpty(arr[1])) {
                tvContent.setText(des);
            } else {
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#FE4066"));
                SpannableString ss = new SpannableString(des);
                ss.setSpan(fcs, arr[0].length() + 1, des.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tvContent.setText(ss);
            }
        } else {
            tvContent.setText(des);
        }
        @SuppressLint("DiscouragedApi") TextView tvExit = dialog1.findViewById(MResource.getResourceId(gameActivity, "id", "yqTvExit"));
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only way out ends the game.
                dialog1.dismiss();
                gameActivity.finish();
                System.exit(0);
            }
        });
        dialog1.setCancelable(false);
        dialog1.setCanceledOnTouchOutside(false);
        dialog1.show();
    }

    /**
     * The time-range block shows description2 as plain text in the same layout as dialog1.
     */
    private void showDialog2() {
        Log.e("277sy", "showDialog2()");
        if (SDKModel.getInstance().idCardType >= 2) return;
        if (dialog2 != null && dialog2.isShowing()) return;
        dialog2 = new Dialog(gameActivity);
        @SuppressLint("DiscouragedApi") int layoutId = MResource.getResourceId(gameActivity, "layout", "yqsdk_certification1");
        dialog2.setContentView(layoutId);
        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        @SuppressLint("DiscouragedApi") TextView tvContent = dialog2.findViewById(MResource.getResourceId(gameActivity, "id", "yqTvContent"));
        String des = SDKModel.getInstance().description2;
        tvContent.setText(des);
        @SuppressLint("DiscouragedApi") TextView tvExit = dialog2.findViewById(MResource.getResourceId(gameActivity, "id", "yqTvExit"));
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only button ends the game.
                dialog2.dismiss();
                gameActivity.finish();
                System.exit(0);
            }
        });
        dialog2.setCancelable(false);
        dialog2.setCanceledOnTouchOutside(false);
        dialog2.show();
        Log.e("277sy", "showDialog2() - show()");
    }

    private void initTimeDown() {
        // a TimerTask may only be scheduled once
        if (isTimeDownStarted) return;
        isTimeDownStarted = true;
        // The first tick runs at once with delay 0, then every 5000 ms, matching the 5 seconds
        // added per tick.
        timer.schedule(task, 0, 5000);
    }

    public void onApplicationCreate(Application application) {
        // Passes null params, so this overload stores nothing.
        onApplicationCreate(application, null);
    }

    public void onApplicationCreate(Application application, String params) {
        // Only a non-empty params string records the Application and sets isPreInit.
        if (!TextUtils.isEmpty(params)) {
            mApp = application;
            isPreInit = true;
        }
    }

    /**
     * Empty lifecycle and game-event hooks that subclasses can override.
     */
    public void onAppTerminate() {
    }

    public void onGameCreateRole(String roleid) {

    }

    public void onGameRoleUpLevel(String roleid, int level) {

    }

    public void onGameEvent(String eventName, String eventParams) {

    }

    /**
     * Receives online-time updates and report results from the Timer and network threads, and the
     * identity level from getUserCertification.
     */
    private SY277GameTimeCallback mGameTimeCallback = null;

    /**
     * A null argument is ignored, so a registered callback cannot be cleared through this method.
     */
    public void registerGameTimeCallback(SY277GameTimeCallback callback) {
        if (callback != null) mGameTimeCallback = callback;
    }
}
