package com.sy277.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the platform's close page (or the trial page) in a WebView, in the game's orientation.
 */
public class ExitWebActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ORIENTATION = "orientation";

    /**
     * @param orientation an ActivityInfo.SCREEN_ORIENTATION_* value (0 landscape, 1 portrait)
     */
    public static void goToWebActivity(Activity activity, String url, int orientation) {
        activity.startActivity(new Intent(activity, ExitWebActivity.class)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_ORIENTATION, orientation));
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, 0));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
