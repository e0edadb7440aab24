/*
 * Sets a room's state to 1 on the server unless it already is 1. On success, it shows a toast,
 * redraws the content view through callback.refreshData and reports the new state through
 * callback.cb.onAction.
 */
package com.privebex.beetles.activity

import android.view.View

import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.StateUpdateCallback
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast

import io.reactivex.functions.Consumer

class StateUpdateConsumer(
        private val callback: StateUpdateCallback,
        private val content: View
) : Consumer<Unit> {
    
    override fun accept(t: Unit) {
        // A room already in state 1 sends no request and gets no toast.
        if (callback.data.state == 1) {
            return
        }
        // With a null mRxCommon, the safe call skips the request, so nothing is updated.
        callback.mRxCommon?.request(
                Server.deliveryRoomStateUpdate(callback.data.id, 1),
                Consumer<Data<Void>> {
                    content.context.toast("当前产房状态：正在繁殖")
                    callback.refreshData(content, 1)
                    callback.cb.onAction(1)
                })
    }
}
