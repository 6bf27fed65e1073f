package com.sy277.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the platform's close page (or the trial page) in a WebView, in the game's orientation. The
 * page answers through the JavaScript interface "sy277": exit ends the game, close returns to it.
 */
public class ExitWebActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ORIENTATION = "orientation";

    /**
     * @param orientation an ActivityInfo.SCREEN_ORIENTATION_* value (0 landscape, 1 portrait)
     */
    public static void goToWebActivity(Activity activity, String url, int orientation) {
        gameActivity = activity;
        activity.startActivity(new Intent(activity, ExitWebActivity.class)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_ORIENTATION, orientation));
    }

    /** the game's activity that opened the page, which exit finishes */
    private static Activity gameActivity;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, 0));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsBridge(), H5WebActivity.JS_INTERFACE);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /**
     * What the close and trial pages call.
     */
    public class JsBridge {

        /** the player ends the game: the game and the page finish and the process is killed */
        @JavascriptInterface
        public void exit() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameActivity.finish();
                    finish();
                    Process.killProcess(Process.myPid());
                }
            });
        }

        /** the player goes back: only the page closes */
        @JavascriptInterface
        public void close() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
