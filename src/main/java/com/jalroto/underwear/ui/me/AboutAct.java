/*
 * Shows the app's about screen with the installed version name and three rows. Each row opens its
 * own screen: the company page, the user agreement or the disclaimer.
 */
package com.jalroto.underwear.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.utils.CommonUtil;

public class AboutAct extends BaseAct implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_about);

        findViewById(R.id.company_item).setOnClickListener(this);
        findViewById(R.id.xieyi_item).setOnClickListener(this);
        findViewById(R.id.private_item).setOnClickListener(this);

        // version
        TextView textView = findViewById(R.id.tv_version);
        final String versionName = CommonUtil.getVersionName(this);
        // When no version name is found, the layout's default text stays in place.
        if(!TextUtils.isEmpty(versionName)){
            textView.setText(versionName);
        }
    }

    @Override
    public void onClick(View view) {
        // Stays null for any view id not listed, so an unknown click starts nothing.
        Intent intent = null;
        switch (view.getId()){
            case R.id.company_item:
                intent = new Intent(this, CompanyAct.class);
                break;
            case R.id.xieyi_item:
                intent = new Intent(this, UserProtocolAct.class);
                break;
            case R.id.private_item:
                intent = new Intent(this, DisclaimerAssertsActivity.class);
                break;
        }
        if(intent != null){
            startActivity(intent);
        }
    }
}
