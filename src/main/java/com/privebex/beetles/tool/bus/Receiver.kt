package com.privebex.beetles.tool.bus

import io.reactivex.Flowable

/**
 * Gets, once when registered, the flowable of the values posted to its tag.
 */
fun interface Receiver<T> {
    fun receive(flowable: Flowable<T>)
}
