/*
 * Shows a web page whose address arrives as the "url" intent extra, inside the shared web view
 * layout, with JavaScript turned on.
 */
package com.jalroto.underwear.ui.find;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.view.TopbarView;

/**
 * 文章详情：在 WebView 中打开 url
 */
public class FindDetailAct extends BaseAct {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_common_webview);
        topbarView = findViewById(R.id.topbar);
        WebView webView = findViewById(R.id.wb_asset_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this view instead of handing
        // them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
