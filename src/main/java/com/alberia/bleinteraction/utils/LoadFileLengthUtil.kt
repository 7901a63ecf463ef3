/*
 * Sends a blocking HEAD request when the Observable is subscribed and emits Content-Length. A
 * failed status, a missing or non-integer header, or any exception all give -1.
 */
package com.alberia.bleinteraction.utils

import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 下载前取文件大小（字节），失败为 -1
 */
object LoadFileLengthUtil {
    private val client = OkHttpClient()

    fun loadFileLength(url: String): Observable<Int> = Observable.fromCallable {
        try {
            client.newCall(Request.Builder().url(url).head().build()).execute().use {
                if (it.isSuccessful) it.header("Content-Length")?.toIntOrNull() ?: -1 else -1
            }
        } catch (e: Exception) {
            -1
        }
    }
}
