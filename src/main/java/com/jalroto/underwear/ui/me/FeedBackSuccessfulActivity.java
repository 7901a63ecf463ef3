/*
 * Shows a static screen confirming that feedback was submitted. SendFeedBackAct opens it through
 * createIntent after a successful post.
 */
package com.jalroto.underwear.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.base.BaseAct;

//反馈提交成功页面
public class FeedBackSuccessfulActivity extends BaseAct {

    /**
     * Takes no extras; the screen only shows its layout.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FeedBackSuccessfulActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_successful);
    }
}
