/*
 * Saves a note typed into the add-note dialog: it stamps the note with its room's id and sends the
 * add request, and NoteAddedConsumer handles success.
 */
package com.privebex.beetles.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server

internal class NoteActionHandler(val clickConsumer : AddNoteClickConsumer) : DeliveryRoomManagerActivity.NoteActionListener{

		override fun onAction(dialog : MaterialDialog, rxCommon : RxRequestCommon, noteInfo : RoomNoteInfo){
				// The room row sits one position above the notes row; the !! throws if that item
				// has no room.
				noteInfo.id =
						clickConsumer.adapter.getItem(clickConsumer.holder.adapterPosition - 1)
								.room!!.id
				rxCommon.request(Server.deliveryRoomNotesAdd(noteInfo), NoteAddedConsumer(this, dialog, noteInfo))
		}

}
