/*
 * Expands or collapses a notes row under a room row. If the room is selected, the notes row is
 * removed and the selection is cleared. Otherwise the room's notes are fetched from the server,
 * mapped to RoomNoteBean objects and inserted as one TYPE_NOTES row. The roomSelect flag and the
 * button's selected state must stay in step with whether that row exists.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.DeliveryRoomBean
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.RoomNoteBean
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailHolder
import com.privebex.beetles.server.RoomNote
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.S
import com.privebex.beetles.util.Dates

import io.reactivex.functions.Consumer

class RoomNoteToggleConsumer(
        private val holder: SpeciesDetailHolder,
        private val adapter: SpeciesDetailAdapter
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        val data = adapter.getRoomData(holder.adapterPosition)
        if (data.roomSelect) {
            // The notes row sits directly below the room row
            adapter.remove(holder.adapterPosition + 1)
            data.roomSelect = false
            holder.roomNoteBtn.isSelected = false
        } else {
            // The flag and button are set only inside the success callback, so the room stays
            // unselected until the notes list arrives.
            adapter.activity.common(Server.deliveryRoomNotesList(adapter.getRoomData(holder.adapterPosition).id), Consumer<List<RoomNote>> { list ->
                data.roomSelect = true
                holder.roomNoteBtn.isSelected = true
                val beans = list.map {
                    RoomNoteBean(Dates.formatStyle2(it.createStamp), it.operateType, S.getStr(it.medium, "-"), S.getStr(it.container, "-"), S.getStr(it.reproduction, "-"), S.getStr(it.remark, "-"))
                }
                // The position is read again when the answer arrives, so the notes row goes
                // directly under the room row's position at that moment. The bean's room is null
                // for this row type.
                adapter.add(holder.adapterPosition + 1, DeliveryRoomBean(DeliverySingleRoomManagerActivity.TYPE_NOTES, null, beans))
            })
        }
    }

}
