/*
 * Opens a web page inside the activity and ties the title bar's refresh progress view to the load:
 * the WebViewClient shows the view when a page starts and hides it when the page finishes.
 */
package com.mitatec.pregnancy.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitatec.pregnancy.R;

/**
 * Shows the free samples page, with the title bar's progress while it loads.
 */
public class FreeSamples extends BaseActivity {

    /**
     * Loaded once in onCreate; FreeSamplesTest asserts this exact string.
     */
    private static final String FREE_SAMPLES_URL = "http://YOUR_FREE_SAMPLES_PAGE/";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free);

        // Final because the anonymous WebViewClient below captures it.
        final View progress = findViewById(R.id.title_refresh_progress);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted( WebView view, String url, Bitmap favicon ) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished( WebView view, String url ) {
                progress.setVisibility(View.GONE);
            }
        });
        // The client is set before this call, so the start of this very load already reaches
        // onPageStarted.
        webView.loadUrl(FREE_SAMPLES_URL);
    }
}
