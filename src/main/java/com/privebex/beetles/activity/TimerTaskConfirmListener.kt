/*
 * Handles the positive click of the timed-task dialog: it checks that a task radio is picked and
 * that custom text is not blank, builds a date from the shared year, month and day refs, and sends
 * one batch request for all ids. The refs are mutable holders, so the date is whatever was last
 * written into them before the click.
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

class TimerTaskConfirmListener internal constructor(
    private val getCheckedRadio: () -> AppCompatRadioButton?,
    private val activity: ToneActivity,
    private val diyEdt: AppCompatEditText,
    private val radioDiyBtn: AppCompatRadioButton,
    private val selectYear: Ref.IntRef,
    private val selectMonth: Ref.IntRef,
    private val selectDay: Ref.IntRef,
    private val ids: List<String>,
    private val getContent: (AppCompatRadioButton) -> String,
    private val listener: MatterManagerActivity.TaskActionListener
) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        // The early return stops the click before any request when no radio is checked.
        val radio = getCheckedRadio() ?: return activity.toast("请选择任务")
        val content = diyEdt.editableText.toString()
        // Blank text blocks only the custom radio, because other radios send their own label as
        // content.
        if (radio == radioDiyBtn && content.isBlank()) return activity.toast("请输入内容")

        val calendar = Calendar.getInstance(Locale.CHINA)
        // Calendar months are zero-based, so selectMonth must hold 0 for January; hour, minute and
        // second keep the current time in the millis sent.
        calendar.set(selectYear.element, selectMonth.element, selectDay.element)
        activity.request(
            Server.timerMatterBatch(ids, getContent(radio), calendar.timeInMillis),
            Consumer<Data<Void>> { listener.onAction(dialog) }
        )
    }
}
