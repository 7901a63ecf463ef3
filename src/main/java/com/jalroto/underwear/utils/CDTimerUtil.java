/*
 * Wraps Android's CountDownTimer and forwards its ticks and completion to a listener. start
 * creates and runs a new timer, with a default of 60 seconds and 1-second ticks. cancel stops it
 * and reports onCancel, while onDestroy stops it without notifying. restart reruns the last
 * created timer from its full duration and needs start to have been called first.
 */
package com.jalroto.underwear.utils;

import android.os.CountDownTimer;

public class CDTimerUtil {

    private CountDownTimer countDownTimer;
    private OnCountDownTimerListener onCountDownTimerListener;


    public void start(OnCountDownTimerListener listener) {
        start(60 * 1000, 1000, listener);
    }

    public void cancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            if (onCountDownTimerListener != null) {
                onCountDownTimerListener.onCancel();
            }

        }
    }

    public void start(long duration, long interval, OnCountDownTimerListener listener) {
        // Kept only so cancel can report onCancel; the tick and finish callbacks use the captured
        // parameter.
        this.onCountDownTimerListener = listener;
        // Each call replaces the field; an earlier timer is not stopped here.
        countDownTimer = new CountDownTimer(duration, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onTimeFinish();
                }
            }
        };
        countDownTimer.start();
    }

    public void restart() {
        countDownTimer.start();
    }

    /**
     * Stops the timer without calling onCancel.
     */
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public interface OnCountDownTimerListener {

        void onTick(long millisUntilFinished);

        void onCancel();

        void onTimeFinish();
    }
}
