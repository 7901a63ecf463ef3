/*
 * Shows a determinate progress dialog with a maximum of 100, so callers set its progress as a
 * percentage.
 */
package com.alberia.amsubaselib.utils

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog

object Utils {

    /** 0..100 的进度对话框 */
    @JvmStatic
    fun showProgressDialog(context: Context, content: String, cancelable: Boolean): MaterialDialog =
        MaterialDialog.Builder(context)
            .content(content)
            .progress(false, 100)
            .cancelable(cancelable)
            .show()
}
