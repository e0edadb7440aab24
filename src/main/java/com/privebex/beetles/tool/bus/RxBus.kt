/*
 * Keeps one PublishProcessor per tag in a map, guarded by the instance's lock. post pushes a value
 * into the tag's processor, and regist creates the processor and gives the receiver a view of it.
 * unregist completes the processor and drops it. A post to a tag that has no processor is lost.
 */
package com.privebex.beetles.tool.bus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.processors.PublishProcessor

/**
 * One receiver per tag; posts reach it on the main thread. Registering a tag again replaces its
 * receiver.
 */
class RxBus private constructor() {
    companion object {
        private val bus = RxBus()

        fun get() = bus
    }

    private val tags = HashMap<String, PublishProcessor<Any>>()

    @Synchronized
    fun post(tag: String, value: Any) {
        tags[tag]?.onNext(value)
    }

    @Synchronized
    fun <T> regist(tag: String, receiver: Receiver<T>) {
        // Completes the old processor first, so the old receiver's stream ends before the new one
        // starts.
        unregist(tag)
        val processor = PublishProcessor.create<Any>()
        tags[tag] = processor
        // The cast is not checked at runtime, so a value of another type posted here shows up as a
        // ClassCastException where the receiver uses it. onBackpressureBuffer queues posts when
        // the main thread falls behind, instead of failing.
        @Suppress("UNCHECKED_CAST")
        receiver.receive(processor.onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread()).map { it as T })
    }

    @Synchronized
    fun <T> registIfAbsent(tag: String, receiver: Receiver<T>) {
        // Unlike regist, this leaves an existing receiver in place.
        if (!tags.containsKey(tag)) regist(tag, receiver)
    }

    @Synchronized
    fun unregist(tag: String) {
        tags.remove(tag)?.onComplete()
    }
}
