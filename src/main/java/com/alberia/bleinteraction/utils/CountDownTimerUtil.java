/*
 * Wraps one Android CountDownTimer and forwards its ticks and its finish to a listener. start
 * cancels any running timer and replaces it, restart runs the current timer again from its full
 * duration, and onDestroy cancels it.
 */
package com.alberia.bleinteraction.utils;

import android.os.CountDownTimer;

public class CountDownTimerUtil {

	private CountDownTimer countDownTimer;
	
	public interface OnCountDownTimerListener {
		public abstract void onTick(long millisUntilFinished);
		public abstract void onTimeFinish();
	}
	
	public void start(final OnCountDownTimerListener onCountDownTimerListener){
		// Defaults to 60 seconds, ticking once a second.
		start(60 * 1000, 1000, onCountDownTimerListener);
	}
	
	public void start(long millis, long countDownInterval, final OnCountDownTimerListener onCountDownTimerListener){
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(millis, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				onCountDownTimerListener.onTick(millisUntilFinished);
			}
			@Override
			public void onFinish() {
				onCountDownTimerListener.onTimeFinish();
			}
		};
		countDownTimer.start();
	}
	
	/**
	 * Needs an earlier start call, because countDownTimer stays null until then.
	 */
	public void restart(){
		countDownTimer.start();
	}
	
	public void onDestroy(){
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
	}
	
}
