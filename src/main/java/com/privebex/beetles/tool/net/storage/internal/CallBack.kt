/*
 * Storage's Runner calls onStart first, onProgress after each read, onSuccess per file, and
 * onFailure when any step throws.
 */
package com.privebex.beetles.tool.net.storage.internal

import com.privebex.beetles.tool.net.storage.Response
import com.privebex.beetles.tool.net.storage.task.Task

/**
 * Called on the download thread.
 */
interface CallBack {
    fun onStart(task: Task)
    fun onProgress(task: Task, progress: Progress)
    fun onSuccess(task: Task, response: Response)
    fun onFailure(task: Task, e: Exception?)
}
