/*
 * Opens the page given by the "url" extra in a WebView under a toolbar that shows the url as its
 * title; the up arrow closes the screen rather than going back in the page history.
 */
package com.quavivan.playview.material.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavivan.playview.R;
import com.quavivan.playview.core.YpActivity;

/**
 * Navegador interno: muestra la url del extra "url" (Router.startNavigator con external a false).
 * Links followed on the page stay in this view.
 */
public class WebViewActivity extends YpActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);

        String url = getIntent().getStringExtra("url");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(url);

        WebView webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient is what keeps link loads inside webView; no page events are
        // handled here.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
