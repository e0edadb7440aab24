/*
 * Handles the confirm button of the timed-task dialog. It requires a checked task radio and, for
 * the custom radio, non-blank text. It then builds a timestamp from the date refs shared with the
 * date picker and sends one batch request covering all ids. On success it passes the dialog to the
 * listener.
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

import java.util.Calendar
import java.util.Locale

import kotlin.jvm.internal.Ref

class TimerTaskConfirmClick internal constructor(
    private val getCheckedRadio: TimerTaskCheckedRadioGetter,
    private val activity: ToneActivity,
    private val diyEdt: AppCompatEditText,
    private val radioDiyBtn: AppCompatRadioButton,
    private val selectYear: Ref.IntRef,
    private val selectMonth: Ref.IntRef,
    private val selectDay: Ref.IntRef,
    private val ids: List<String>,
    private val getContent: TimerTaskContentGetter,
    private val listener: DeliverySingleRoomManagerActivity.TaskActionListener
) : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        // toast returns Unit, so each failed check shows a message and ends the click without
        // sending anything.
        val radio = getCheckedRadio.invoke() ?: return toast(activity, "请选择任务")
        val diy = diyEdt.editableText.toString()
        if (radio == radioDiyBtn && diy.isBlank()) return toast(activity, "请输入内容")
        val calendar = Calendar.getInstance(Locale.CHINA)
        // Calendar.set changes only the date fields, so hour, minute and second keep the current
        // clock time. The month stays zero-based, as the picker delivered it.
        calendar.set(selectYear.element, selectMonth.element, selectDay.element)
        activity.request(Server.timerDeliveryRoomBatch(
            ids, getContent.invoke(radio), calendar.timeInMillis), Consumer<Data<Void>> {
            // Runs only when the request succeeds, so a failed request leaves the dialog as it is.
            listener.onAction(dialog)
        })
    }
}
