/*
 * On a click, requests a room's adult and larva data together and passes the pair to a
 * DataOverviewResultConsumer, which opens the overview popup.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.AdultData
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.LarvaData
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.zipWith

/**
 * 展示房间成虫/幼虫数据概况
 */
class SingleRoomDataOverviewClickConsumer(val holder: SpeciesDetailHolder, val adapter: SpeciesDetailAdapter) : Consumer<Unit> {
    override fun accept(t: Unit) {
        (adapter.context as ToneActivity).common<Pair<Data<AdultData>, Data<LarvaData>>>(
            flowable = adapter.getRoomData(holder.adapterPosition).let {
                // zipWith combines the first emission of each request into one Pair, so the
                // consumer only runs once both replies have arrived; if either request fails, no
                // pair is delivered.
                Server.deliveryRoomAdultData(it.id, 1).zipWith(
                    Server.deliveryRoomLarvaData(it.id, 1)
                )
            },
            consumer = DataOverviewResultConsumer(this)
        )
    }
}
