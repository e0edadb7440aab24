/*
 * Checks the urgent-task dialog's inputs on confirm, then sends one batch urgent request for all
 * the given ids. The checks run in this order: an urgency level button, then a task radio, then
 * non-blank custom text when the custom radio is picked. The first check that fails shows a toast
 * and returns, so no request is sent. When all pass, typeLevelGetter maps the level, contentGetter
 * builds the content text, and the consumer given to request hands the dialog to the listener.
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

/**
 * 确认按钮点击后，执行各种判空，并提交信息
 */
internal class ConfirmClickListener(private val taskProcessBtnGetter: UrgentCheckedButtonFinder,
                           private val activity: ToneActivity,
                           private val checkedRadioGetter: UrgentCheckedRadioFinder,
                           private val diyEdt: AppCompatEditText,
                           private val radioDiyBtn: AppCompatRadioButton,
                           private val ids: List<String>,
                           private val typeLevelGetter: UrgentLevelFunction,
                           private val contentGetter: ContentTextFunction,
                           private val listener: DeliveryRoomManagerActivity.TaskActionListener)
    : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        val level = taskProcessBtnGetter.invoke()
        if (level == null) {
            toast(activity, "请选择紧急程度")
            return
        }
        val checkedBtn = checkedRadioGetter.invoke()
        if (checkedBtn == null) {
            toast(activity, "请选择任务")
            return
        }
        val diyStr = diyEdt.editableText.toString()
        // Blank text only blocks the custom option, so a preset radio still passes even if the
        // edit box holds only spaces.
        if (checkedBtn == radioDiyBtn && diyStr.isBlank()) {
            toast(activity, "请输入急需内容")
            return
        }
        activity.request(Server.urgentDeliveryRoomBatch(ids,
                typeLevelGetter.invoke(level),
                contentGetter.invoke(checkedBtn)),
                Consumer<Data<Void>> {
                    // This only hands the dialog to the listener; nothing here dismisses it.
                    listener.onAction(dialog)
                })
    }
}
