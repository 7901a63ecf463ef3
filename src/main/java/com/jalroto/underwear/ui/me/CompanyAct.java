/*
 * Opens a fixed web page inside a WebView under a titled top bar, with JavaScript turned on.
 */
package com.jalroto.underwear.ui.me;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.view.TopbarView;

/**
 * Description: 公司官网
 *
 */
public class CompanyAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_common_webview);
        ((TopbarView)findViewById(R.id.topbar)).setTitle(getString(R.string.me_company_label));

        WebView webView = findViewById(R.id.wb_asset_web);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);

        // Both overloads return false: the request overload is called on newer Android versions
        // and the string overload on older ones. Returning false keeps every link inside this
        // WebView instead of handing it to another app.
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }
        };

        webView.setWebViewClient(mWebViewClient);
        webView.loadUrl("http://www.vendor.example/");

    }
}
