/*
 * Opens one URL in a WebView built in code. Callers build the intent with createIntent, and
 * onCreate reads the same "url" extra back and loads it once the view is set.
 */
package com.dalrinex.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one web page, such as a ride's tracking page.
 */
public class NikiWebViewActivity extends NikiBaseActivity {

    /**
     * Private so that the key used to write the URL and the key used to read it cannot drift
     * apart.
     */
    private static final String EXTRA_URL = "url";

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, NikiWebViewActivity.class).putExtra(EXTRA_URL, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With a WebViewClient set, links followed from the page load inside this WebView and are
        // not handed to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
