/*
 * Handles the confirm action of a batch-completion dialog for the rooms in ids, picking one of
 * three requests by which radio button is checked. The first radio sends
 * Server.completeDeliveryRoomBatch with code 2 at once. The second opens the manager's add-note
 * dialog and sends code 2 plus the note fields only when that dialog reports an action. Otherwise
 * code 1 is sent. On success, listener.onAction is called with the outer dialog.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server
import io.reactivex.functions.Consumer

internal class SelectionConfirmConsumer (

        private val manager: DeliveryRoomManagerActivity,

        private val syncNoteRadioBtn: AppCompatRadioButton,

        private val rxCommon: RxRequestCommon,

        private val ids: List<String>,

        private val operatingEdt: AppCompatEditText,

        internal val listener: DeliveryRoomManagerActivity.TaskActionListener,

        internal val dialog: MaterialDialog,

        private val syncNoteEditRadioBtn: AppCompatRadioButton,

        private val activity: ToneActivity) : Consumer<Unit> {

    override fun accept(unit: Unit) {
        // Branches are tried in order, so if both radios were checked the first one wins and no
        // note dialog opens.
        when {
            // The result goes to SelectionResultConsumer, which receives this consumer
            // rather than the listener.
            syncNoteRadioBtn.isChecked -> rxCommon.common(
                    Server.completeDeliveryRoomBatch(
                            ids,
                            operatingEdt.editableText.toString(),
                            2),
                    SelectionResultConsumer(this))

            syncNoteEditRadioBtn.isChecked -> {
                // Nothing is sent here yet; the request waits for the note dialog's listener, and
                // operatingEdt is read at that later moment, not when confirm was pressed.
                manager.showAddRoomNoteDialog(activity, object : DeliveryRoomManagerActivity.RoomNoteActionListener {
                    override fun onAction(noteDialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo) {
                        // This rxCommon is the one handed in with the note dialog, and it shadows
                        // the constructor field.
                        rxCommon.common(
                                Server.completeDeliveryRoomBatch(
                                        ids,
                                        operatingEdt.editableText.toString(),
                                        2,
                                        noteInfo.container,
                                        noteInfo.roomPlace,
                                        noteInfo.roomRemark,
                                        noteInfo.operateType,
                                        noteInfo.medium,
                                        noteInfo.reproduction),
                                Consumer<Data<Void>> {
                                    // The note dialog closes before the listener receives the
                                    // outer dialog.
                                    noteDialog.dismiss()
                                    listener.onAction(dialog)
                                })
                    }
                })
            }

            else -> rxCommon.common(
                    Server.completeDeliveryRoomBatch(
                            ids,
                            operatingEdt.editableText.toString(),
                            1),
                    Consumer<Data<Void>> { listener.onAction(dialog) })
        }
    }
}
