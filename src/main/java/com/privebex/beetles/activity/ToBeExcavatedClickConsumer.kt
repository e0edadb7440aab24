/*
 * Sets one room's state to 2 on click unless it already is 2, sending nothing while mRxCommon is
 * null. Success goes to StateUnopenedConsumer, which wraps StateUnopenedClick.
 */
package com.privebex.beetles.activity

import android.view.View
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer
import kotlin.Unit

class ToBeExcavatedClickConsumer(
    val callback: DeliveryRoomManagerActivity.StateUpdateCallback,
    val content: View
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        if (callback.data.state == 2) return
        callback.mRxCommon?.request(
            Server.deliveryRoomStateUpdate(callback.data.id, 2),
StateUnopenedConsumer(StateUnopenedClick(callback, content))
        )
    }
}
