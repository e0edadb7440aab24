package com.privebex.beetles.tool.net.storage.internal

/**
 * Bytes written so far and the total; totalSize is -1 when the server sends no length.
 */
class Progress(val currentSize: Long, val totalSize: Long)
