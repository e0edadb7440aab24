/*
 * Handles the confirm tap of a batch-completion dialog, picking one of three paths from two radio
 * buttons. The first two send completeMatterBatch for the same ids with mode 2 or mode 1 and the
 * typed operating text, then pass the dialog to the listener once the request succeeds. The third
 * opens AddNoteActivity with a TaskBatch and registers an RxBus receiver, which dismisses the
 * dialog and calls the listener when a true result comes back.
 */
package com.privebex.beetles.activity

import android.content.Intent
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.base.RxRequestCommon
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Server
import com.privebex.beetles.server.TaskBatch
import com.privebex.beetles.tool.navigateTo
import com.privebex.beetles.tool.bus.Receiver
import com.privebex.beetles.tool.bus.RxBus
import io.reactivex.Flowable
import io.reactivex.functions.Consumer

class MatterSelectionConfirmConsumer(val syncNoteRadioBtn: AppCompatRadioButton,
                               val rxCommon: RxRequestCommon,
                               val ids: List<String>,
                               val operatingEdt: AppCompatEditText,
                               val listener: MatterManagerActivity.TaskActionListener,
                               val dialog: MaterialDialog,
                               val syncNoteEditRadioBtn: AppCompatRadioButton,
                               val activity: ToneActivity) : Consumer<Unit> {
    /**
     * The radios are tested in order, so if both are checked the first one wins and the note
     * screen is not opened.
     */
    override fun accept(unit: Unit) {
        // This radio completes the batch right away with mode 2 and the typed text.
        if (syncNoteRadioBtn.isChecked) {
            rxCommon.common(
                    Server.completeMatterBatch(ids, 2, operatingEdt.editableText.toString()),
                    Consumer {
                        // The callback runs only when the request succeeds.
                        listener.onAction(dialog)
                    }
            )
        } else if (!syncNoteEditRadioBtn.isChecked) {
            // Neither radio is checked, so the batch is completed with mode 1 and the same text
            // and callback as above.
            rxCommon.common(
                    Server.completeMatterBatch(ids, 1, operatingEdt.editableText.toString()),
                    Consumer {
                        listener.onAction(dialog)
                    }
            )
        } else {
            // This branch runs only when the edit radio is checked.
            val intent = Intent(activity, AddNoteActivity::class.java)
            val batch = TaskBatch(
                    ids,
                    4,
                    if (syncNoteEditRadioBtn.isChecked) 2
                    else 1
            )
            // AddNoteActivity reads the batch under this extra key.
            intent.putExtra("extra_matter_task_batch", batch)
            navigateTo(activity, intent)
            // The result tag must match the one SelectionDismissListener unregisters. Otherwise
            // the receiver outlives the dialog.
            RxBus.get().regist("com.privebex.beetles.activity.AddNoteActivity.tag_for_result", object : Receiver<Boolean> {
                override fun receive(flowable: Flowable<Boolean>) {
                    // A false result leaves the dialog open and does not call the listener.
                    flowable.subscribe(Consumer { result ->
                        if (result) {
                            dialog.dismiss()
                            listener.onAction(dialog)
                        }
                    })
                }
            })
        }
    }
}
