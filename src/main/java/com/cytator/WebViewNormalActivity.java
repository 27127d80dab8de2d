/*
 * Shows the page named by the intent's url extra in a full-screen WebView with JavaScript turned
 * on.
 */
package com.cytator;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytator.base.BaseActivity;

public class WebViewNormalActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A client of its own keeps the links the page follows inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
