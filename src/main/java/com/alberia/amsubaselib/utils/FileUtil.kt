/*
 * Formats a byte count in steps of 1024 with one decimal: 1536 becomes "1.5KB" and 1048576 becomes
 * "1.0MB".
 */
package com.alberia.amsubaselib.utils

import java.util.Locale

object FileUtil {

    /** 字节数转为 B / KB / MB */
    @JvmStatic
    fun loadFileSize(size: Int): String = when {
        size < 1024 -> "${size}B"
        size < 1024 * 1024 -> String.format(Locale.US, "%.1fKB", size / 1024f)
        else -> String.format(Locale.US, "%.1fMB", size / 1024f / 1024f)
    }
}
