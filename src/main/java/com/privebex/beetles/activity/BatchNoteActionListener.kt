/*
 * Handles the confirm action of the add-note dialog in batch mode. It sends one batch note request
 * that carries every selected room's id and the note's fields, and it closes the dialog and toasts
 * only after that request succeeds.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class BatchNoteActionListener(
    private val owner: BatchNoteClickConsumer
) : DeliveryRoomManagerActivity.NoteActionListener {
    override fun onAction(dialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo) {
        // Each selected entry must have a room, since the `!!` throws on the first one without.
        val ids = owner.activity.mAdapter.selectedMap.map { it.value.room!!.id }
        with(owner.activity) {
            rxCommon.request(
                Server.noteDeliveryRoomBatch(ids, noteInfo.container, noteInfo.roomPlace,
                    noteInfo.operateType, noteInfo.medium, noteInfo.reproduction), Consumer<Data<Void>> {
                    dialog.dismiss()
                    toast("批量更新完成")
                })
        }
    }
}
