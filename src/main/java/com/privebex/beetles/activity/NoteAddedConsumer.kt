package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.activity.DeliveryRoomManagerActivity.DeliveryRoomBean
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.RoomNote
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.S
import com.privebex.beetles.tool.toast
import com.privebex.beetles.util.Dates
import io.reactivex.functions.Consumer

/**
 * Runs after a note save succeeds: closes the dialog, refetches the room's notes, then updates
 * both the notes row and the room row above it.
 */
internal class NoteAddedConsumer(private val handler : NoteActionHandler, private val dialog : MaterialDialog, private val noteInfo : RoomNoteInfo) : Consumer<Data<Void>>{

		// The notes row, read when the note is sent: by the answers the holder may show another row.
		private val pos = handler.clickConsumer.holder.adapterPosition

		override fun accept(data : Data<Void>){
				dialog.dismiss()
				toast(handler.clickConsumer.adapter.context, "记录新增成功")
				//刷新数据
				(handler.clickConsumer.adapter.context as ToneActivity)
						.request(Server.deliveryRoomNotesList(handler.clickConsumer.adapter.getRoomData(pos - 1).id), Consumer<List<RoomNote>>{ notes ->
								val list = handler.clickConsumer.adapter.data
								// The room row is always expected one position above its notes row.
								// The notes entry is replaced with a new bean built from the
								// refetched list; missing text fields show "-".
								list[pos] = DeliveryRoomBean(DeliveryRoomManagerActivity.TYPE_NOTES, notes = notes.map {
										DeliveryRoomManagerActivity.RoomNoteBean(
												Dates.formatStyle2(it.createStamp),
												it.operateType,
												S.getStr(it.medium, "-"),
												S.getStr(it.container, "-"),
												S.getStr(it.reproduction, "-"),
												S.getStr(it.remark, "-")
										)
								})
								handler.clickConsumer.adapter.notifyItemChanged(pos)
								// The room summary is patched locally from the submitted note
								// instead of being refetched, so notesDate comes from the device
								// clock.
								handler.clickConsumer.adapter.getRoomData(pos - 1).also{ room ->
										room.place = noteInfo.roomPlace
										room.notesDate = System.currentTimeMillis()
										room.notesOperation = noteInfo.operateType
								}
								handler.clickConsumer.adapter.notifyItemChanged(pos - 1)
								// Also triggers a full refresh, so the local patch above only
								// lasts until that reload completes.
								handler.clickConsumer.adapter.activity.mDspRefreshWaiter.autoRefresh()
						})
		}

}
