/*
 * Downloads one URL into a file using a shared OkHttp client, streaming the body in 8 KB chunks
 * and reporting progress after each chunk. The listener is called on OkHttp's background thread,
 * so any UI work must be posted elsewhere.
 */
package com.alberia.amsubaselib.utils.filedownload

import android.content.Context
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 文件下载，回调在下载线程
 */
class FileDownloadUtil(context: Context) {

    interface OnDownloadListener {
        fun onDownloadSuccess()
        fun onDownloadProgress(progress: Long, current: Long, total: Long)
        fun onDownloadFailure()
    }

    /** url 为 IStringUtils.splitFilePath 的结果：地址与文件路径 */
    fun fileDownloadFile(url: Array<String>, dirPath: String, fileName: String, listener: OnDownloadListener) {
        // The two parts from splitFilePath are joined back into the full address.
        client.newCall(Request.Builder().url(url[0] + url[1]).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = listener.onDownloadFailure()

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                // Non-2xx status codes are reported as failures, the same as network errors.
                if (!response.isSuccessful || body == null) {
                    listener.onDownloadFailure()
                    return
                }
                try {
                    val dir = File(dirPath)
                    // If the directory still does not exist after this call, opening the file
                    // throws IOException, which is reported as a failure.
                    dir.mkdirs()
                    // contentLength is -1 when the server sends no length, which is why progress
                    // falls back to 0 below.
                    val total = body.contentLength()
                    var current = 0L
                    body.byteStream().use { input ->
                        FileOutputStream(File(dir, fileName)).use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read == -1) break
                                output.write(buffer, 0, read)
                                current += read
                                // The percentage uses integer math: 4096 bytes of 16384 gives 25.
                                listener.onDownloadProgress(if (total > 0) current * 100 / total else 0, current, total)
                            }
                        }
                    }
                    // This runs only after both streams are closed, so the whole file is on disk.
                    listener.onDownloadSuccess()
                } catch (e: IOException) {
                    listener.onDownloadFailure()
                }
            }
        })
    }

    companion object {
        private val client = OkHttpClient()
    }
}
