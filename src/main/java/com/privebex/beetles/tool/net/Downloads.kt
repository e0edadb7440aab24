/*
 * Process-wide singleton that starts file downloads through Storage. Each down call creates a new
 * Storage, builds one task from a single URL or a list of URLs, and enqueues it with an optional
 * CallBack.
 */
package com.privebex.beetles.tool.net

import com.privebex.beetles.tool.net.storage.Request
import com.privebex.beetles.tool.net.storage.Storage
import com.privebex.beetles.tool.net.storage.internal.CallBack

import kotlin.LazyThreadSafetyMode

class Downloads private constructor() {

    companion object {
        /**
         * Synchronized lazy init means concurrent first accesses create exactly one instance.
         */
        val instance: Downloads by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { Downloads() }
    }

    /**
     * Enqueues with a null CallBack, so the caller gets no progress or result notifications
     * through this overload.
     */
    fun down(url: String) = down(url, null)

    fun down(url: String, callBack: CallBack?) = Storage.newStorage()
            .newTask(Request.Builder.newBuilder(url).build())
            .enqueue(callBack)

    fun down(urls: List<String>, callBack: CallBack) = Storage.newStorage()
            .newTask(Request.Builder.newBuilders(urls).build())
            .enqueue(callBack)
}
