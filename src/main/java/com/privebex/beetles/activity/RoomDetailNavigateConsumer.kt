/*
 * Opens MatterManagerActivity for the tapped room, passing the room's id as an intent extra.
 */
package com.privebex.beetles.activity

import android.content.Intent

import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.tool.navigateTo

import io.reactivex.functions.Consumer

class RoomDetailNavigateConsumer(
        private val holder: SpeciesDetailHolder,
        private val adapter: SpeciesDetailAdapter
) : Consumer<Unit> {
    
    override fun accept(t: Unit) {
        // The position is read when the tap happens, not when the row was bound, so the room is
        // found even after rows above it were added or removed.
        val data = adapter.getRoomData(holder.adapterPosition)
        val intent = Intent(adapter.activity, MatterManagerActivity::class.java)
        intent.putExtra("extra_room_id_data", data.id)
        adapter.activity.navigateTo(intent)
    }
}
