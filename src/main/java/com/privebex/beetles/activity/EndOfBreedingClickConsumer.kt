/*
 * Sets one room's state to 3 on click, but skips the request when the state already is 3; success
 * goes to EndOfBreedingResultConsumer.
 */
package com.privebex.beetles.activity

import android.view.View
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer
import kotlin.Unit

class EndOfBreedingClickConsumer(
    val callback: DeliveryRoomManagerActivity.StateUpdateCallback,
    val content: View
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        if (callback.data.state == 3) return
        // Because of the safe call, nothing is sent while mRxCommon is null.
        callback.mRxCommon?.request(
            Server.deliveryRoomStateUpdate(callback.data.id, 3),
EndOfBreedingResultConsumer(this)
        )
    }
}
