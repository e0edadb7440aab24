/*
 * Loads one delivery room's notes page by page into a nested list shown inside a note row.
 * doRefresh asks the server for a page using the room id that findId resolves from the rows above.
 * process turns each RoomNote into a RoomNoteBean with a formatted creation date and fallback text
 * for the optional fields.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.RecyclerView
import com.privebex.beetles.base.refresh.DspRecyclerWaiter
import com.privebex.beetles.server.RoomNote
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.S
import com.privebex.beetles.util.Dates
import io.reactivex.Flowable

class RoomNoteWaiter(
        private val adapter: DeliveryRoomManagerActivity.SpeciesDetailAdapter,
        private val holder: DeliveryRoomManagerActivity.DeliveryRoomHolder,
        view: RecyclerView
) : DspRecyclerWaiter<RoomNote, DeliveryRoomManagerActivity.RoomNoteBean>(view) {

    init {
        // deliveryRoomNotesList pages by 10, so a full page means more may follow.
        setCount(10)
    }

    override fun doRefresh(page: Int): Flowable<List<RoomNote>> {
        return Server.deliveryRoomNotesList(findId(), page)
    }

    /**
     * Medium, container, reproduction and remark are each passed with "-" as the second argument.
     * The date goes through Dates.formatStyle2.
     */
    override fun process(e: RoomNote): DeliveryRoomManagerActivity.RoomNoteBean {
        return DeliveryRoomManagerActivity.RoomNoteBean(
                Dates.formatStyle2(e.createStamp),
                e.operateType,
                S.getStr(e.medium, "-"),
                S.getStr(e.container, "-"),
                S.getStr(e.reproduction, "-"),
                S.getStr(e.remark, "-")
        )
    }

    // Walks back from this row to the nearest room header (type 1) and returns its room id.
    private fun findId(): String {
        // The cast throws ClassCastException if this waiter is given any holder other than a
        // NoteHolder.
        val position = (holder as DeliveryRoomManagerActivity.NoteHolder).adapterPosition
        // Position 0 has no earlier row, and a holder that is not bound reports a negative
        // position. Both return an empty id.
        if (position < 1) return ""

        var room: DeliveryRoomManagerActivity.DeliveryRoomBean? = null
        // The scan starts at the row just above this one and stops at the first room header, so
        // each note row belongs to the closest room above it.
        for (i in (position - 1) downTo 0) {
            val data = adapter.getItem(i)
            if (data.type == DeliveryRoomManagerActivity.TYPE_ROOM) {
                room = data
                break
            }
        }
        if (room == null) return ""
        // A header row whose room field is null throws NullPointerException here.
        return room.room!!.id
    }
}
