package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.NoteActionListener
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server

class AddNoteActionListener(val clickConsumer: SingleRoomAddNoteClickConsumer) : NoteActionListener {
    override fun onAction(dialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo) {

        // The room row sits directly above the note holder, so position - 1 gives its bean. The
        // !! throws if that row has no room.
        noteInfo.id = clickConsumer.adapter.getItem(clickConsumer.holder.adapterPosition - 1)
            .room!!.id

        rxCommon.request(
            flowable = Server.deliveryRoomNotesAdd(noteInfo),
            consumer = AddNoteResultConsumer(this, dialog, noteInfo)
        )
    }
}
