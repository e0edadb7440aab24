/*
 * Subscribes each flowable it receives to a consumer that auto-refreshes the activity on every
 * emitted event.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.tool.bus.Receiver

import io.reactivex.Flowable

/**
 * 接收事件并触发自动刷新的接收器
 */
class PostCreateReceiver<T>(
        val activity: DeliveryRoomManagerActivity
) : Receiver<T> {
    override fun receive(flowable: Flowable<T>) {
        flowable.subscribe(PostCreateRefreshConsumer(this))
    }
}
