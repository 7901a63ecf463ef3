/*
 * Shows a non-cancelable progress dialog, out of 100, as soon as it is constructed. The same
 * dialog covers the firmware download and then the device update.
 */
package com.alberia.bleinteraction.utils.deviceUpdate

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import com.alberia.bleinteraction.R

/**
 * 固件下载与升级进度弹窗
 */
class DeviceUpdateDialog(activity: Activity) {
    private val dialog: MaterialDialog = MaterialDialog.Builder(activity)
        .content(R.string.ble_device_download)
        .progress(false, 100)
        .cancelable(false)
        .show()

    fun downloadProgress(current: Long, total: Long, done: Boolean) {
        if (done) {
            // Download completion switches the text to the update stage and restarts the bar at 0.
            dialog.setContent(R.string.ble_device_updateing)
            dialog.setProgress(0)
        } else if (total > 0) {
            // For example, 512 of 2048 bytes gives 25. An unknown total (0 or less) leaves the bar
            // unchanged.
            dialog.setProgress((current * 100 / total).toInt())
        }
    }

    fun bleUpdateProgress(percent: Int) {
        dialog.setProgress(percent)
    }

    fun bleUpdateOver() {
        dismiss()
    }

    fun dismiss() {
        // Safe to call repeatedly, since it dismisses only while showing.
        if (dialog.isShowing) dialog.dismiss()
    }
}
