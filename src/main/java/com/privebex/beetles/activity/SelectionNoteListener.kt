/*
 * Takes the note typed into the add-note dialog, for a selection that includes type "6", and
 * applies it to the chosen types. With exactly one type it sends the status request itself; on
 * success it closes both dialogs and refreshes. With any other number of types it hands the same
 * batch to AddNoteActivity and waits for a Boolean result over RxBus. The outer field gives access
 * to the selection dialog, the callback and the content view.
 */
package com.privebex.beetles.activity

import android.content.Intent
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.SpeciesTaskBatch
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.bus.RxBus
import io.reactivex.functions.Consumer

internal class SelectionNoteListener(
        val outer: SingleSpeciesSelectionConfirmConsumer,
        val types: List<String>
) : SingleSpeciesActivity.TaskStateCallback.NoteActionListener {

    override fun onAction(noteDialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo) {
        // When SingleSpeciesSelectionConfirmConsumer builds this listener, the list contains "6",
        // so a size of 1 means the list is just ["6"]. An empty list goes to the else branch.
        if (types.size == 1) {
            // Both branches build the same batch, with judge 1, roomJudge 2 and every note field
            // copied over. A change to one branch must be made in the other as well.
            rxCommon.common(
                    Server.speciesTaskStatusProcessing(
                            SpeciesTaskBatch(
                                    types = types,
                                    id = outer.callback.data.id,
                                    judge = 1,
                                    roomJudge = 2,
                                    container = noteInfo.container,
                                    operateType = noteInfo.operateType,
                                    medium = noteInfo.medium,
                                    reproduction = noteInfo.reproduction,
                                    roomPlace = noteInfo.roomPlace,
                                    roomRemark = noteInfo.roomRemark

                            )
                    ),
                    Consumer {
                        // noteDialog is the add-note dialog passed in, not outer.dialog, so this
                        // path closes both dialogs itself.
                        outer.callback.activity.toast("批量处理成功")
                        noteDialog.dismiss()
                        outer.dialog.dismiss()
                        outer.callback.queryTaskStatus(outer.content)
                    }
            )
        } else {
            // The batch travels as an Intent extra under "extra_species_task_batch", so
            // SpeciesTaskBatch must be storable in an Intent. The note dialog stays open until a
            // true result arrives.
            val intent = Intent(outer.callback.activity, AddNoteActivity::class.java)
            intent.putExtra(
                    "extra_species_task_batch", SpeciesTaskBatch(
                            types = types,
                            id = outer.callback.data.id,
                            judge = 1,
                            roomJudge = 2,
                            container = noteInfo.container,
                            operateType = noteInfo.operateType,
                            medium = noteInfo.medium,
                            reproduction = noteInfo.reproduction,
                            roomPlace = noteInfo.roomPlace,
                            roomRemark = noteInfo.roomRemark
                    )
            )
            outer.callback.activity.navigateTo(intent)
            // Registered after navigating. Its receiver keeps noteDialog so a true result closes
            // both dialogs. SelectionDismissListener unregisters the same tag string.
            RxBus.get().regist(
                    "com.privebex.beetles.activity.AddNoteActivity.tag_for_result",
                    NoteResultReceiver(this, noteDialog)
            )
        }
    }
}
