/*
 * Handles the positive click of the urgent-task dialog: it requires an urgency button and a task
 * radio, checks that custom text is not blank, then sends one urgent batch request for all ids
 * with the mapped level and content. The selectors and mappers are built over the same buttons,
 * radios and edit text, so each click reads their current state.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer

class UrgentTaskConfirmListener internal constructor(
    private val getTaskProcessBtn: UrgentProcessButtonSelector,
    private val activity: ToneActivity,
    private val getCheckedRadio: MatterUrgentRadioSelector,
    private val diyEdt: AppCompatEditText,
    private val radioDiyBtn: AppCompatRadioButton,
    private val ids: List<String>,
    private val getTypeLevel: UrgentLevelMapper,
    private val getContent: UrgentContentMapper,
    private val listener: MatterManagerActivity.TaskActionListener
) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        // Urgency is checked before the task radio, so with neither chosen only the urgency toast
        // shows.
        val btn = getTaskProcessBtn() ?: return activity.toast("请选择紧急程度")
        val radio = getCheckedRadio() ?: return activity.toast("请选择任务")
        val content = diyEdt.editableText.toString()
        if (radio == radioDiyBtn && content.isBlank()) return activity.toast("请输入急需内容")

        activity.request(
            Server.urgentMatterBatch(ids, getTypeLevel(btn), getContent(radio)),
            Consumer<Data<Void>> { listener.onAction(dialog) }
        )
    }
}
