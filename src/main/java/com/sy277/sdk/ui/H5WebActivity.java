package com.sy277.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;

/**
 * Shows one platform page (user center, pay, login, certification) in a WebView. The login page
 * hands the logged-in user back through the JavaScript interface "sy277", to the game's callback.
 */
public class H5WebActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_KEFU = "kefu";
    public static final int TYPE_PAGE = 0;
    public static final int TYPE_PAY = 1;
    public static final int TYPE_LOGIN = 2;
    public static final String JS_INTERFACE = "sy277";

    /** the game's callback, told of the user the login page hands back (BaseSDK.login sets it) */
    public static SY277Callback loginCallback;

    public static void goToWebActivity(Context context, String url) {
        goToWebActivity(context, url, TYPE_PAGE);
    }

    public static void goToWebActivity(Context context, String url, int type) {
        goToWebActivity(context, url, type, null);
    }

    public static void goToWebActivity(Context context, String url, int type, String kefu) {
        Intent intent = new Intent(context, H5WebActivity.class)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_TYPE, type).putExtra(EXTRA_KEFU, kefu);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (getIntent().getIntExtra(EXTRA_TYPE, TYPE_PAGE) == TYPE_LOGIN) {
            webView.addJavascriptInterface(new JsBridge(), JS_INTERFACE);
        }
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /**
     * What the login page calls.
     */
    public class JsBridge {

        /** the game's customer-service info, for the page to show */
        @JavascriptInterface
        public String getKefuInfo() {
            return getIntent().getStringExtra(EXTRA_KEFU);
        }

        /** the user logged in: keep them in SDKModel, tell the game and close the page */
        @JavascriptInterface
        public void loginSuccess(final String username, final String token) {
            SDKModel.getInstance().setUserInfo(new SDKUserInfoBean(username, token));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loginCallback != null) loginCallback.onLogin(username, token);
                    finish();
                }
            });
        }
    }
}
