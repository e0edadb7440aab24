package com.privebex.beetles.tool

import android.content.Context
import java.io.File

/**
 * Folders of the app's own external storage; f is set when the app starts.
 */
class Files private constructor(private val root: File) {
    companion object {
        lateinit var f: Files
            private set

        fun init(context: Context) {
            f = Files(context.getExternalFilesDir(null) ?: context.filesDir)
        }
    }

    fun getScopePath(relDir: String): String = File(root, relDir).apply { mkdirs() }.absolutePath

    fun getFile(relDir: String, name: String): File = File(getScopePath(relDir), name)
}
