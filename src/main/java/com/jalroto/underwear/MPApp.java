/*
 * Keeps the running Application in a static field set in onCreate, so getInstance returns null
 * before that. It also holds whichever BaseAct callers last set as current, and nothing here
 * clears it.
 */
package com.jalroto.underwear;

import android.app.Application;

import com.jalroto.underwear.ui.base.BaseAct;

/**
 * 应用入口：保存应用实例和当前显示的界面
 */
public class MPApp extends Application {

    private static MPApp instance;
    private BaseAct currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MPApp getInstance() {
        return instance;
    }

    public BaseAct getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(BaseAct currentActivity) {
        this.currentActivity = currentActivity;
    }
}
