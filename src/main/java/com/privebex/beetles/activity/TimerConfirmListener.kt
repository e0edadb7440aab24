/*
 * Confirms a timed batch task for ids. It first checks that a radio is chosen, and that the custom
 * text is filled in when the custom radio is the one chosen. It then sends
 * Server.timerDeliveryRoomBatch with that radio's content and the picked date in epoch
 * milliseconds, and calls listener.onAction with the dialog on success.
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

internal class TimerConfirmListener(

        private val getCheckedRadio: TimerCheckedRadioFinder,

        private val activity: ToneActivity,

        private val diyEdt: AppCompatEditText,

        private val radioDiyBtn: AppCompatRadioButton,

        private val selectYear: Ref.IntRef,
        private val selectMonth: Ref.IntRef,
        private val selectDay: Ref.IntRef,

        private val ids: List<String>,

        private val getContent: TimerRadioContentProvider,

        private val listener: DeliveryRoomManagerActivity.TaskActionListener

) : MaterialDialog.SingleButtonCallback {

    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        val radioBtn = getCheckedRadio()
        when {
            radioBtn == null -> toast(activity, "请选择任务")
            // Only the custom radio needs non-blank text; every other radio supplies its own
            // label.
            radioBtn == radioDiyBtn && diyEdt.editableText.toString().isBlank() -> toast(activity, "请输入内容")
            else -> {
                // set(year, month, day) keeps the current time of day and expects the zero-based
                // month stored by TimerDatePickConsumer.
                val calendar = Calendar.getInstance(Locale.CHINA).apply {
                    set(selectYear.element, selectMonth.element, selectDay.element)
                }
                activity.request(
                    Server.timerDeliveryRoomBatch(ids, getContent(radioBtn), calendar.timeInMillis),
                    Consumer<Data<Void>> {listener.onAction(dialog) })
            }
        }
    }
}
