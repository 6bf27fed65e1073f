/*
 * An activity that builds its layout in code: a vertical LinearLayout with an optional title
 * TextView and a WebView below it. The WebView has JavaScript enabled and loads the URL from the
 * starting intent. actionStart puts the URL and title into the intent extras that onCreate reads
 * back.
 */
package com.veltevio.h5.widget.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one URL in a WebView, under its title when one is given.
 */
public class SimpleWebViewActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    public static void actionStart(Context context, String url, String title) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        titleView.setText(title);
        // An empty or absent title hides the view with GONE, so it takes no space and the WebView
        // starts at the top.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        layout.addView(titleView);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // MATCH_PARENT height inside the vertical layout gives the WebView all the space left
        // below the title.
        layout.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        // The page loads only after the layout is attached with setContentView.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
