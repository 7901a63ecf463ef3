/*
 * Shows a local HTML asset in the shared web view layout under a title. Subclasses swap the page
 * and title by overriding getTitleText and getAssetName.
 */
package com.jalroto.underwear.ui.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.view.TopbarView;

/**
 * 用户协议
 */
public class UserProtocolAct extends BaseAct {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_common_webview);
        topbarView = findViewById(R.id.topbar);
        topbarView.setTitle(getTitleText());
        ((WebView) findViewById(R.id.wb_asset_web)).loadUrl("file:///android_asset/" + getAssetName());
    }

    protected String getTitleText() {
        return "用户协议";
    }

    protected String getAssetName() {
        return "user_protocol.html";
    }
}
