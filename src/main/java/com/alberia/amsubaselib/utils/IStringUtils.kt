/*
 * String helpers, toasts that can be requested from any thread, and splitting of a download URL
 * into its directory part and file name.
 */
package com.alberia.amsubaselib.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.annotation.StringRes
import android.widget.Toast

object IStringUtils {

    fun isNullOrEmpty(str: String?): Boolean = str == null || str.isEmpty()

    /** 可在任意线程调用 */
    fun showToast(context: Context?, msg: String?) {
        if (context == null || msg.isNullOrEmpty()) return
        val appContext = context.applicationContext
        // Toasts must be shown on the main looper, so the call is posted there using the
        // application context.
        Handler(Looper.getMainLooper()).post { Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show() }
    }

    fun showToast(context: Context?, @StringRes resId: Int) {
        if (context == null) return
        showToast(context, context.getString(resId))
    }

    /** 下载地址拆为 [目录地址, 文件名]，不是 http 地址时为 null */
    fun splitFilePath(url: String?): Array<String>? {
        if (url == null || !url.startsWith("http")) return null
        // The cut falls after the last slash, so the first part keeps the trailing "/", and a URL
        // that ends in "/" yields an empty file name.
        val index = url.lastIndexOf('/') + 1
        return arrayOf(url.substring(0, index), url.substring(index))
    }
}
