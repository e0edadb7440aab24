/*
 * Holds the state-update callback and content view that StateUnopenedConsumer reads when the
 * server answers.
 */
package com.privebex.beetles.activity

import android.view.View

class StateUnopenedClick {
    val callback: DeliveryRoomManagerActivity.StateUpdateCallback
    val content: View

    constructor(callback: DeliveryRoomManagerActivity.StateUpdateCallback, content: View) {
        this.callback = callback
        this.content = content
    }
}
