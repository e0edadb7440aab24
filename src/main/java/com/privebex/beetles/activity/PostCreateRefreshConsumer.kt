/*
 * Calls the activity's mDspRefreshWaiter.autoRefresh for every event, reaching the activity
 * through the receiver that created it.
 */
package com.privebex.beetles.activity

import io.reactivex.functions.Consumer

/**
 * 收到事件后自动刷新
 */
class PostCreateRefreshConsumer<T>(
        private val receiver: PostCreateReceiver<*>
) : Consumer<T> {
    override fun accept(t: T) {
        this.receiver.activity.mDspRefreshWaiter.autoRefresh()
    }
}
