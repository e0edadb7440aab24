/*
 * On a tap, requests the parent record of the holder's room and passes the response to
 * RoomParentConsumer, which opens either an add screen or a popup.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.activity.DeliveryRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer

internal class RoomParentClickConsumer(val holder : SpeciesDetailHolder, val adapter : SpeciesDetailAdapter) : Consumer<Unit>{

		override fun accept(u : Unit){
				adapter.activity.common(Server.deliveryRoomParent(adapter.getRoomData(holder.adapterPosition).id),
						RoomParentConsumer(this))
		}

}
