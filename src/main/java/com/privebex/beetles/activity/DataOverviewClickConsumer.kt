/*
 * On a tap, fetches a room's adult and larva data and passes both, paired, to
 * DataOverviewConsumer, which shows them in a popup.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.activity.DeliveryRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.zipWith

internal class DataOverviewClickConsumer(val holder : SpeciesDetailHolder, val adapter : SpeciesDetailAdapter) : Consumer<Unit>{

		override fun accept(u : Unit){
				// zipWith emits one Pair only after both requests have each emitted, so the popup
				// waits for the slower of the two.
				adapter.getRoomData(holder.adapterPosition).also{ room ->
						(adapter.context as ToneActivity).common(Server.deliveryRoomAdultData(room.id, 1)
								.zipWith(Server.deliveryRoomLarvaData(room.id, 1)),
								DataOverviewConsumer(this))
				}
		}

}
