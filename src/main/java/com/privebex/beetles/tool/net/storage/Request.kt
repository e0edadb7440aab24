/*
 * Describes one download job as an ordered list of SingleTask entries, each a URL with an optional
 * folder, file name and replace flag. SingleTask.Builder fills one entry, and Request.Builder
 * collects entries in the order task is called. Storage walks the list in that same order.
 */
package com.privebex.beetles.tool.net.storage

import java.io.File

/**
 * The files one download task fetches, one SingleTask per file.
 */
class Request private constructor(val tasks: List<SingleTask>) {

    class SingleTask private constructor(val url: String, val folder: String?, val name: String?, val replace: Boolean) {
        /**
         * The target: folder/name, or the last part of the url in the temp folder.
         */
        fun file(): File = File(folder ?: System.getProperty("java.io.tmpdir"), name ?: url.substringAfterLast('/'))

        class Builder {
            private var url = ""
            private var folder: String? = null
            private var name: String? = null
            private var replace = false

            fun url(url: String) = apply { this.url = url }
            fun folder(folder: String) = apply { this.folder = folder }
            fun name(name: String) = apply { this.name = name }
            fun replace(replace: Boolean) = apply { this.replace = replace }
            fun build() = SingleTask(url, folder, name, replace)
        }
    }

    class Builder private constructor() {
        companion object {
            fun newBuilder() = Builder()
            fun newBuilder(url: String) = Builder().task(SingleTask.Builder().url(url).build())
            /**
             * Adds one task per URL, in list order, each with the default folder, name and replace
             * flag.
             */
            fun newBuilders(urls: List<String>) = Builder().apply { urls.forEach { task(SingleTask.Builder().url(it).build()) } }
        }

        private val tasks = ArrayList<SingleTask>()

        fun task(t: SingleTask) = apply { tasks.add(t) }
        fun build() = Request(tasks)
    }
}
