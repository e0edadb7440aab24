/*
 * Null-or-empty checks for lists, queues and arrays, where null counts as empty.
 */
package com.privebex.beetles.util

import java.util.Queue

object Lists {
    fun empty(list: List<*>?) = list == null || list.isEmpty()

    fun empty(queue: Queue<*>?) = queue == null || queue.isEmpty()

    fun empty(array: Array<*>?) = array == null || array.isEmpty()
}
