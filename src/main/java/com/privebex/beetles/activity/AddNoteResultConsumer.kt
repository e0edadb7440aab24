/*
 * Handles the server's reply to an added note by closing the dialog, showing a toast and then
 * fetching the room's full note list again. The notes row index is read once at construction, and
 * the room row is always taken as the one directly above it. When the list arrives, the notes row
 * is replaced with freshly mapped beans. The room row's place, date and last operation are copied
 * from the sent note, both rows are redrawn, and the activity's refresh waiter is triggered.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.DeliveryRoomBean
import com.privebex.beetles.activity.DeliverySingleRoomManagerActivity.RoomNoteBean
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.S
import com.privebex.beetles.tool.toast
import com.privebex.beetles.util.Dates
import io.reactivex.functions.Consumer

class AddNoteResultConsumer(
    private val actionListener: AddNoteActionListener,
    private val dialog: MaterialDialog,
    private val noteInfo: RoomNoteInfo
) : Consumer<Data<Void>> {
    // The notes row, read when the note is sent: by the answers the holder may show another row.
    private val position = actionListener.clickConsumer.holder.adapterPosition

    /**
     * Called only for a successful add; the note list request below runs after it.
     */
    override fun accept(data: Data<Void>) {
        dialog.dismiss()
        actionListener.clickConsumer.adapter.context.toast("记录新增成功")
        // 记录新增成功后，重新请求单个房间的观察日志列表
        (actionListener.clickConsumer.adapter.context as ToneActivity).request(
            Server.deliveryRoomNotesList(actionListener.clickConsumer.adapter.getRoomData(position - 1).id),
            Consumer {
                // The notes row is at the position read when the add was sent, its room row one
                // above it.
                actionListener.clickConsumer.adapter.data[position] =
                    DeliveryRoomBean(DeliverySingleRoomManagerActivity.TYPE_NOTES, notes = it.map { note ->
                        RoomNoteBean(
                            date = Dates.formatStyle2(note.createStamp),
                            operate = note.operateType,
                            medium = S.getStr(note.medium, "-"),
                            container = S.getStr(note.container, "-"),
                            reproduction = S.getStr(note.reproduction, "-"),
                            remark = S.getStr(note.remark, "-")
                        )
                    })
                // Redraws only the rebuilt notes row; the room row above is redrawn after its
                // fields change.
                actionListener.clickConsumer.adapter.notifyItemChanged(position)

                // 把房间最新观察日志的信息更新一下

                val thisRoomData = actionListener.clickConsumer.adapter.getRoomData(position - 1)
                thisRoomData.place = noteInfo.roomPlace
                // The device clock supplies the note date, since the add reply carries no data.
                thisRoomData.notesDate = System.currentTimeMillis()
                thisRoomData.notesOperation = noteInfo.operateType
                actionListener.clickConsumer.adapter.notifyItemChanged(position - 1)

                actionListener.clickConsumer.adapter.activity.mDspRefreshWaiter.autoRefresh()
            }
        )
    }
}
