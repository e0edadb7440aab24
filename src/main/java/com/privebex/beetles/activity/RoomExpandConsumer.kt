/*
 * Toggles the notes row under a room row. When the room's roomSelect flag is set, it removes the
 * row right after the room and clears both the flag and the button's selected state. Otherwise it
 * fetches the room's notes through the activity and turns each note into a RoomNoteBean. It then
 * inserts them as one TYPE_NOTES row directly below the room, setting the flag and the button
 * state. The flag is what tells the next tap that this notes row exists.
 */
package com.privebex.beetles.activity

import com.privebex.beetles.server.RoomNote
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.S
import com.privebex.beetles.util.Dates
import io.reactivex.functions.Consumer

class RoomExpandConsumer(
        private val holder: DeliveryRoomManagerActivity.SpeciesDetailHolder,
        private val adapter: DeliveryRoomManagerActivity.SpeciesDetailAdapter) : Consumer<Unit> {

    override fun accept(t: Unit) {
        val room = adapter.getRoomData(holder.adapterPosition)
        if (room.roomSelect) {
            // This assumes the row at position + 1 is this room's notes row, which holds only
            // while roomSelect is true.
            adapter.remove(holder.adapterPosition + 1)
            room.roomSelect = false
            holder.roomNoteBtn.isSelected = false
        } else {
            adapter.activity.common(Server.deliveryRoomNotesList(adapter.getRoomData(holder.adapterPosition).id),
                    Consumer<List<RoomNote>> { list ->
                        room.roomSelect = true
                        holder.roomNoteBtn.isSelected = true
                        // The position is read again inside the callback because rows may have
                        // moved while the fetch was pending.
                        val pos = holder.adapterPosition
                        val size = list.size
                        val beans = ArrayList<DeliveryRoomManagerActivity.RoomNoteBean>(size)
                        var i = 0
                        while (i < size) {
                            val roomNote = list.get(i)
                            val time = Dates.formatStyle2(roomNote.createStamp)
                            val opt = roomNote.operateType
                            val mdm = S.getStr(roomNote.medium, "-")
                            val con = S.getStr(roomNote.container, "-")
                            val rep = S.getStr(roomNote.reproduction, "-")
                            val rem = S.getStr(roomNote.remark, "-")
                            val itemData = DeliveryRoomManagerActivity.RoomNoteBean(time, opt, mdm, con, rep, rem)
                            beans.add(itemData)
                            i += 1
                        }
                        // The notes row carries a null room, which is why code that unwraps room!!
                        // must not be given this position.
                        adapter.add(pos + 1, DeliveryRoomManagerActivity.DeliveryRoomBean(DeliveryRoomManagerActivity.TYPE_NOTES, null, beans))
                    })
        }
    }
}
