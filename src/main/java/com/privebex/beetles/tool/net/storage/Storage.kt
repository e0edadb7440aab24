/*
 * Runs a Request's downloads on one shared worker thread and reports through a CallBack. newTask
 * wraps the request in a Task and a Runner. enqueue queues one job that calls onStart, then
 * downloads each SingleTask in list order and calls onSuccess after each file. The first exception
 * stops the remaining files and goes to onFailure, whether it comes from a download or from the
 * callback's own onProgress or onSuccess.
 */
package com.privebex.beetles.tool.net.storage

import com.privebex.beetles.tool.net.storage.internal.CallBack
import com.privebex.beetles.tool.net.storage.internal.Progress
import com.privebex.beetles.tool.net.storage.task.Task
import okhttp3.OkHttpClient
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Downloads the files of a request one after another on a background thread.
 */
class Storage private constructor() {
    companion object {
        private val client = OkHttpClient()
        /**
         * Both sit in the companion, so every Storage and Runner shares one client and one
         * single-thread executor. Jobs from separate enqueue calls run strictly one after another,
         * in submission order.
         */
        private val executor = Executors.newSingleThreadExecutor()

        fun newStorage() = Storage()
    }

    fun newTask(request: Request) = Runner(Task(request))

    class Runner(private val task: Task) {
        fun enqueue(callBack: CallBack?) {
            executor.execute {
                callBack?.onStart(task)
                try {
                    task.request.tasks.forEach { callBack?.onSuccess(task, Response(download(it, callBack))) }
                } catch (e: Exception) {
                    callBack?.onFailure(task, e)
                }
            }
        }

        private fun download(single: Request.SingleTask, callBack: CallBack?): File {
            val file = single.file()
            // An existing target with replace false is returned without a request, so onSuccess
            // follows with no onProgress calls.
            if (file.exists() && !single.replace) return file
            file.parentFile?.mkdirs()
            client.newCall(okhttp3.Request.Builder().url(single.url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                val body = response.body()!!
                val total = body.contentLength()
                // Bytes go to a sibling .part file first, so the target name appears only once the
                // whole body is read.
                val part = File(file.path + ".part")
                var current = 0L
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            // current is a running total over reads of up to 8192 bytes each; a
                            // 20000-byte body read in full buffers reports 8192, 16384, then
                            // 20000.
                            current += n
                            callBack?.onProgress(task, Progress(current, total))
                        }
                    }
                }
                if (!part.renameTo(file)) {
                    part.copyTo(file, true)
                    part.delete()
                }
            }
            return file
        }
    }
}
