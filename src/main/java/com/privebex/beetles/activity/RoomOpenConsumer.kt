/*
 * Opens MatterManagerActivity for the room at the holder's current position, passing the room's
 * id.
 */
package com.privebex.beetles.activity

import android.content.Intent
import com.privebex.beetles.tool.navigateTo
import io.reactivex.functions.Consumer

class RoomOpenConsumer(
        private val holder: DeliveryRoomManagerActivity.SpeciesDetailHolder,
        private val adapter: DeliveryRoomManagerActivity.SpeciesDetailAdapter) : Consumer<Unit> {

    override fun accept(unit: Unit) {
        val room = adapter.getRoomData(holder.adapterPosition)
        val intent = Intent(adapter.activity, MatterManagerActivity::class.java)
        // The receiving screen must read the id back under this exact key.
        intent.putExtra("extra_room_id_data", room.id)
        adapter.activity.navigateTo(intent)
    }
}
