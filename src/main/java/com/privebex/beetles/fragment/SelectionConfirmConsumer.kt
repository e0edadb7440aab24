/*
 * Handles confirm on the batch task-status selection dialog, taking one of three paths from the
 * two radio buttons. With syncNoteRadioBtn checked, or with neither checked, the checked types go
 * straight to Server.speciesTaskStatusProcessing. With syncNoteEditRadioBtn checked, note details
 * are gathered first: through callback.showAddNoteDialog when type "6" is selected, otherwise by
 * opening AddNoteActivity. Each completed path dismisses the selection dialog and calls
 * callback.queryTaskStatus(content) to reload. Results from AddNoteActivity return over RxBus
 * under a fixed tag, which SelectionDismissListener unregisters.
 */
package com.privebex.beetles.fragment

import android.content.Intent
import android.support.v7.widget.AppCompatRadioButton
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.activity.AddNoteActivity
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.RoomNoteInfo
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.SpeciesTaskBatch
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.toast
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import io.reactivex.functions.Consumer

internal class SelectionConfirmConsumer(private val callback: SpeciesFragment.TaskStateCallback, private val content: View,
                               private val syncNoteRadioBtn: AppCompatRadioButton, private val rxCommon: RxRequestCommon,
                               private val dialog: MaterialDialog, private val syncNoteEditRadioBtn: AppCompatRadioButton) : Consumer<Unit> {

    override fun accept(u: Unit?) {
        // The checked types are read once per confirm, and the nested listeners below reuse this
        // same list.
        val checked = callback.getCheckedTypes(content)

        if (syncNoteRadioBtn.isChecked) { // 不录入详细操作内容
            // judge and roomJudge come from the mix of types. ["1"] gives judge 2 and roomJudge 1,
            // ["6"] gives judge 1 and roomJudge 2, and ["1","6"] gives 2 and 2.
            rxCommon.common(Server.speciesTaskStatusProcessing(
                    taskBatch = SpeciesTaskBatch(
                            types = checked,
                            id = callback.data.id,
                            judge = if (checked.any { it != "6" }) 2 else 1,
                            roomJudge = if (checked.any { it == "6" }) 2 else 1)),
                    io.reactivex.functions.Consumer<Data<Void>> {
                        // When the result arrives, the selection dialog closes and the task status
                        // is reloaded for the same content view.
                        toast(callback.activity, "批量处理成功")
                        dialog.dismiss()
                        callback.queryTaskStatus(content)
                    })
        } else if (syncNoteEditRadioBtn.isChecked) { // 需要录入详细操作内容
            if (checked.contains("6")) { // 选择了类型 6
                // The note dialog collects the room details first. Its listener then decides
                // whether they are sent at once or carried into AddNoteActivity.
                callback.showAddNoteDialog(callback.activity, object : SpeciesFragment.TaskStateCallback.NoteActionListener {
                    override fun onAction(noteDialog: MaterialDialog, rxCommon: RxRequestCommon, noteInfo: RoomNoteInfo) {
                        // Here checked is exactly ["6"], so the note fields go in one request with
                        // judge 1 and roomJudge 2. These match what the rule above gives for ["6"]
                        // alone.
                        if (checked.size == 1) { // 只选择了一个操作的情况下：不用再跳转到笔记录入界面
                            rxCommon.common(Server.speciesTaskStatusProcessing(
                                    taskBatch = SpeciesTaskBatch(types = checked,
                                            id = callback.data.id,
                                            judge = 1, roomJudge = 2,
                                            container = noteInfo.container,
                                            operateType = noteInfo.operateType,
                                            reproduction = noteInfo.reproduction,
                                            medium = noteInfo.medium,
                                            roomPlace = noteInfo.roomPlace,
                                            roomRemark = noteInfo.roomRemark)
                            ),
                                    io.reactivex.functions.Consumer<Data<Void>> {
                                        toast(callback.activity, "批量处理成功")
                                        // The note dialog closes first, then the selection dialog
                                        // beneath it.
                                        noteDialog.dismiss()
                                        dialog.dismiss()
                                        callback.queryTaskStatus(content)
                                    })
                        } else {
                            // When type "6" is selected with other types, the room note fields are
                            // still forwarded and judge stays 1. The batch reaches AddNoteActivity
                            // as the extra_species_task_batch extra.
                            val intent = Intent(callback.activity, AddNoteActivity::class.java)
                            intent.putExtra("extra_species_task_batch", SpeciesTaskBatch(
                                    types = checked,
                                    id = callback.data.id,
                                    judge = 1, roomJudge = 2,
                                    container = noteInfo.container,
                                    operateType = noteInfo.operateType,
                                    reproduction = noteInfo.reproduction,
                                    medium = noteInfo.medium,
                                    roomPlace = noteInfo.roomPlace,
                                    roomRemark = noteInfo.roomRemark))
                            navigateTo(callback.activity, intent)

                            // The result comes back on this tag as a Boolean. Only true closes
                            // both dialogs and reloads; false leaves them open.
                            RxBus.get().regist("com.privebex.beetles.activity.AddNoteActivity.tag_for_result", Receiver<Boolean> {
                                it.subscribe(io.reactivex.functions.Consumer<Boolean> {
                                    if (it) {
                                        noteDialog.dismiss()
                                        dialog.dismiss()
                                        callback.queryTaskStatus(content)
                                    }
                                })
                            })
                        }
                    }
                })
            } else { // 没有选择类型 6
                // Without type "6" no room fields are passed and roomJudge is omitted. This branch
                // requires syncNoteEditRadioBtn to be checked, so judge here is always 2.
                val intent = Intent(callback.activity, AddNoteActivity::class.java)
                intent.putExtra("extra_species_task_batch", SpeciesTaskBatch(
                        types = checked,
                        id = callback.data.id,
                        judge = if (syncNoteEditRadioBtn.isChecked) 2 else 1))
                navigateTo(callback.activity, intent)

                // The result handling matches the type-"6" case, except that only the selection
                // dialog needs closing.
                RxBus.get().regist("com.privebex.beetles.activity.AddNoteActivity.tag_for_result", Receiver<Boolean> {
                    it.subscribe(io.reactivex.functions.Consumer<Boolean> {
                        if (it) {
                            dialog.dismiss()
                            callback.queryTaskStatus(content)
                        }
                    })
                })
            }
        } else {
            // With neither radio button checked, all types are submitted with judge 1, roomJudge 1
            // and no note fields, even when "6" is selected.
            rxCommon.common(Server.speciesTaskStatusProcessing(
                    taskBatch = SpeciesTaskBatch(types = checked, id = callback.data.id, judge = 1, roomJudge = 1)),
                    io.reactivex.functions.Consumer<Data<Void>> {
                        toast(callback.activity, "批量处理成功")
                        dialog.dismiss()
                        callback.queryTaskStatus(content)
                    })
        }
    }
}
