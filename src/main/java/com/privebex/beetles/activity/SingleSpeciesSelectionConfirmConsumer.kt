/*
 * Runs when the selection dialog is confirmed and branches on which radio button is checked. The
 * sync option sends one status request whose flags depend on type "6". The note-only option opens
 * AddNoteActivity and gets its result over RxBus, or, when "6" is selected, opens the add-note
 * dialog instead. A success on any path dismisses the dialog and re-queries task status.
 */
package com.privebex.beetles.activity

import android.content.Intent
import android.support.v7.widget.AppCompatRadioButton
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.SpeciesTaskBatch
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.bus.RxBus
import io.reactivex.functions.Consumer

internal class SingleSpeciesSelectionConfirmConsumer(
        val callback: SingleSpeciesActivity.TaskStateCallback,
        val content: View,
        private val syncNoteRadioBtn: AppCompatRadioButton,
        private val rxCommon: RxRequestCommon,
        val dialog: MaterialDialog,
        private val syncNoteEditRadioBtn: AppCompatRadioButton
) : Consumer<Unit> {

    override fun accept(unit: Unit) {
        // The checked types are read from the content view again on every confirm.
        val list = callback.getCheckedTypes(content)
        // The buttons are tested in order: sync first, then note-only. Anything else, including no
        // button checked, goes to the unsynced batch with judge 1 and roomJudge 1.
        if (syncNoteRadioBtn.isChecked) {//同时更新
            val id = callback.data.id
            //含非 6 类型时为 2，否则为 1
            val complete = if (list.any { it != "6" }) 2 else 1
            //含类型 6 时为 2，否则为 1
            val records = if (list.any { it == "6" }) 2 else 1
            // Worked values: ["3"] gives complete 2 and records 1; ["6"] gives 1 and 2; ["3","6"]
            // gives 2 and 2; an empty list gives 1 and 1. The arguments are positional.
            val batch = SpeciesTaskBatch(list, id, complete, records)
            rxCommon.common(
                    Server.speciesTaskStatusProcessing(batch),
                    BatchDoneConsumer(this)
            )
        } else if (syncNoteEditRadioBtn.isChecked) {//只修改备注
            // With no type "6", the note is written in AddNoteActivity, and the batch carries only
            // the types, the id and one flag.
            if (list.none { it == "6" }) {
                //没有类型 6 时打开备注页面
                val intent = Intent(callback.activity, AddNoteActivity::class.java)
                intent.putExtra(
                        "extra_species_task_batch", SpeciesTaskBatch(
                                list,
                                callback.data.id,
                                if (syncNoteEditRadioBtn.isChecked) 2 else 1
                        )
                )
                callback.activity.navigateTo(intent)
                // The result comes back over RxBus under this tag. SelectionDismissListener
                // removes it when the selection dialog closes.
                RxBus.get().regist(
                        "com.privebex.beetles.activity.AddNoteActivity.tag_for_result",
                        SelectionNoteResultReceiver(this)
                )
            } else {
                // With "6" selected, the note is first collected in a dialog, and
                // SelectionNoteListener chooses how to send it based on the number of types.
                callback.showAddNoteDialog(
                        callback.activity,
                        SelectionNoteListener(this, list)
                )
            }
        } else {
            //不同步 批量处理
            rxCommon.common(
                    Server.speciesTaskStatusProcessing(
                            SpeciesTaskBatch(
                                    types = list,
                                    id = callback.data.id,
                                    judge = 1,
                                    roomJudge = 1
                            )
                    ),
                    BatchDoneNoSyncConsumer(this)
            )
        }

    }
}
