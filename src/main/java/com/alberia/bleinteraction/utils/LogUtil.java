/*
 * Thin wrappers over Android Log, one per level, each passing tag and message straight through
 * while the isShow switch is true.
 */
package com.alberia.bleinteraction.utils;

import android.util.Log;

public class LogUtil {

	/**
	 * Constant switch; false would silence every LogUtil level.
	 */
	private static final boolean isShow = true;
	
	public static void v(String tag, String msg) {
		if (isShow) {
			Log.v(tag, msg);
		}
	}
	public static void d(String tag, String msg) {
		if (isShow) {
			Log.d(tag, msg);
		}
	}
	public static void i(String tag, String msg) {
		if (isShow) {
			Log.i(tag, msg);
		}
	}
	public static void w(String tag, String msg) {
		if (isShow) {
			Log.w(tag, msg);
		}
	}
	public static void e(String tag, String msg) {
		if (isShow) {
			Log.e(tag, msg);
		}
	}
	
}
