/*
 * Unwraps a paged delivery-room response to its list of rooms for the manual refresh stream.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.server.Data
import com.privebex.beetles.server.DeliveryRoom
import com.privebex.beetles.server.DeliveryRoomPage

import io.reactivex.functions.Function

/**
 * 刷新mapper
 */
object DoRefreshMapper : Function<Data<DeliveryRoomPage>, List<DeliveryRoom>> {
    override fun apply(it: Data<DeliveryRoomPage>): List<DeliveryRoom> {
        // !! throws when data is null, ending the stream with an error.
        return it.data!!.list
    }

}
