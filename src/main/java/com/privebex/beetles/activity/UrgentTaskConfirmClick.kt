/*
 * Handles confirm in the urgent-task dialog. It checks for an urgency button, then a task radio,
 * then non-blank text for the custom radio, and toasts only the first missing one. It then sends
 * one batch request with the ids, the level mapped from the button and the content text. On
 * success it passes the dialog to the listener.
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

class UrgentTaskConfirmClick internal constructor(
    private val getTaskProcessBtn: UrgentTaskCheckedButtonGetter,
    private val activity: ToneActivity,
    private val getCheckedRadio: UrgentTaskCheckedRadioGetter,
    private val diyEdt: AppCompatEditText,
    private val radioDiyBtn: AppCompatRadioButton,
    private val ids: List<String>,
    private val getTypeLevel: UrgentTaskTypeLevelGetter,
    private val getContent: UrgentTaskContentGetter,
    private val listener: DeliverySingleRoomManagerActivity.TaskActionListener
) : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        val btn = getTaskProcessBtn.invoke() ?: return toast(activity, "请选择紧急程度")
        val radio = getCheckedRadio.invoke() ?: return toast(activity, "请选择任务")
        val diy = diyEdt.editableText.toString()
        if (radio == radioDiyBtn && diy.isBlank()) return toast(activity, "请输入急需内容")
        // The level is 0 if the selected button is not one of the three known to the level getter.
        activity.request(Server.urgentDeliveryRoomBatch(
            ids, getTypeLevel.invoke(btn), getContent.invoke(radio)), Consumer<Data<Void>> {
            listener.onAction(dialog)
        })
    }
}
