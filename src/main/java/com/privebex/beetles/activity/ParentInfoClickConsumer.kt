/*
 * On a click, asks the server for the parent of the room at the holder's current position and
 * hands the reply to a ParentInfoResultConsumer, which keeps this consumer to reach the same
 * holder and adapter.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer

/**
 * 展示某个房间的亲代信息
 *
 */
class ParentInfoClickConsumer(val holder: SpeciesDetailHolder, val adapter: SpeciesDetailAdapter) : Consumer<Unit> {
    override fun accept(t: Unit) {
        adapter.activity.common(
            flowable = Server.deliveryRoomParent(adapter.getRoomData(holder.adapterPosition).id),
            consumer = ParentInfoResultConsumer(this)
        )
    }
}
