/*
 * Shows a full-width colored text bar at the top of the activity that MPApp reports as current. A
 * delayed post on that window's decor view dismisses it after three seconds.
 */
package com.jalroto.underwear.utils;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalroto.underwear.MPApp;
import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.base.BaseAct;

/**
 * 设备连接变化的顶部提示条，显示在当前页面上，3 秒后消失
 */
public class PopupWindowUtil {

    public static void showDeviceConnectedChangePopWindow(int state, String text) {
        final BaseAct activity = MPApp.getInstance().getCurrentActivity();
        // A popup needs a live window to attach to, so nothing is shown when there is no current
        // activity or it is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // These padding values are pixels, not dp.
        textView.setPadding(0, 24, 0, 24);
        // State 1 gives green; any other value gives red.
        textView.setBackgroundColor(activity.getResources().getColor(
                state == 1 ? R.color.common_green_color : R.color.common_red_color));
        final PopupWindow popupWindow = new PopupWindow(textView, CommonUtil.getScreenWidth(activity),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        View root = activity.getWindow().getDecorView();
        popupWindow.showAtLocation(root, Gravity.TOP, 0, 0);
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The popup may already be gone when the delay runs, so it is dismissed only while
                // still showing.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, 3000);
    }
}
