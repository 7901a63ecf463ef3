/*
 * Splash screen that waits two seconds, then opens the main screen if the persistent cookie store
 * holds any cookie, or the login screen otherwise.
 */
package com.jalroto.underwear.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.ui.login.LoginAct;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.List;

import okhttp3.Cookie;

/**
 * 应用启动界面
 */
public class LaunchAct extends BaseAct {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_launch);
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing opens once the user has left the splash with Back.
                if (isFinishing()) return;
                // Cookies are loaded inside the delayed task, so the choice reflects storage at
                // the moment of routing.
                List<Cookie> list = new SharedPrefsCookiePersistor(LaunchAct.this).loadAll();
                if (list != null && list.size() > 0) {
                    startActivity(new Intent(LaunchAct.this, MainAct.class));
                } else {
                    startActivity(new Intent(LaunchAct.this, LoginAct.class));
                }
                // Finishing removes the splash, so Back from the next screen does not return to
                // it.
                finish();
            }
        }, 2000);

    }
}
