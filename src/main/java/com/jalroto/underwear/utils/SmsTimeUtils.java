/*
 * One static CountDownTimer, shared by every caller, runs a 60-second countdown on a TextView.
 */
package com.jalroto.underwear.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时，三个界面共用一个计时
 */
public class SmsTimeUtils {

    private static final long TOTAL = 60 * 1000;
    /**
     * Holds the latest started countdown; startCountdown replaces it.
     */
    private static CountDownTimer timer;

    /**
     * @param counting 是否继续上一次倒计时；重新发送时传 false 结束上一次倒计时
     */
    public static void check(boolean counting) {
        if (!counting && timer != null) {
            timer.cancel();
        }
    }

    /**
     * 倒计时期间按钮不可点，显示剩余秒数，结束后恢复原文字
     */
    public static void startCountdown(final TextView textView) {
        // The text is captured before it is overwritten each second. Ticks come every 1000 ms and
        // show whole seconds left, so 59,400 ms shows "59s".
        final CharSequence text = textView.getText();
        textView.setEnabled(false);
        timer = new CountDownTimer(TOTAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textView.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                textView.setText(text);
                textView.setEnabled(true);
            }
        }.start();
    }
}
