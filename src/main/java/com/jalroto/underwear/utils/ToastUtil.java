/*
 * Shows a short toast from any thread by posting to the main looper with the application context;
 * null or empty messages are skipped.
 */
package com.jalroto.underwear.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalroto.underwear.MPApp;

/**
 * 吐司提示
 */
public class ToastUtil {

    public static void showShortToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MPApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
