/*
 * Pages the note list for one delivery room inside a nested RecyclerView and turns each RoomNote
 * into a RoomNoteBean. The room id is not stored. Instead, each refresh scans the owning adapter
 * upward from this holder's current position to the nearest TYPE_ROOM item, so the notes loaded
 * depend on where the holder sits at request time.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.RecyclerView
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.DeliveryRoomBean
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.DeliveryRoomHolder
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.RoomNoteBean
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.SpeciesDetailAdapter
import com.privebex.beetles.base.refresh.DspRecyclerWaiter
import com.privebex.beetles.server.RoomNote
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.S
import com.privebex.beetles.util.Dates
import io.reactivex.Flowable

/**
 * 产房笔记
 */
class SingleRoomNoteWaiter(private val adapter: SpeciesDetailAdapter, private val holder: DeliveryRoomHolder, view: RecyclerView) : DspRecyclerWaiter<RoomNote, RoomNoteBean>(view) {

    init {
        // deliveryRoomNotesList pages by 10, so a full page means more may follow.
        setCount(10)
    }

    override fun doRefresh(page: Int): Flowable<List<RoomNote>> {
        // findId runs on every page request, so a holder that has moved loads notes for its new
        // room.
        return Server.deliveryRoomNotesList(findId(), page)
    }

    override fun process(e: RoomNote): RoomNoteBean {
        // Only the creation stamp is formatted by Dates; operateType passes through unchanged.
        return RoomNoteBean(Dates.formatStyle2(e.createStamp), e.operateType, S.getStr(e.medium, "-"), S.getStr(e.container, "-"), S.getStr(e.reproduction, "-"), S.getStr(e.remark, "-"))
    }

    // id of the nearest room item above this holder
    private fun findId(): String {
        val adapterPosition = holder.adapterPosition
        // Position 0 has nothing above it, and a negative position has no row, so the empty id is
        // returned.
        if (adapterPosition < 1) {
            return ""
        }
        var bean: DeliveryRoomBean? = null
        // Starting from position 5, for example, this checks 4, 3, … and stops at the first room
        // item, which is the closest one above.
        for (i in adapterPosition - 1 downTo 0) {
            val data = adapter.getItem(i)
            if (data.type == DeliverySingleRoomManagerActivity.TYPE_ROOM) {
                bean = data
                break
            }
        }
        if (bean == null) {
            return ""
        }
        // Requires that every TYPE_ROOM item carries its room; a null room throws.
        return bean.room!!.id
    }

}
