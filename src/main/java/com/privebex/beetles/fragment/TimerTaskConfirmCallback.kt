/*
 * Confirms the timer task dialog. It checks the radio choice and the cycle text, turns the picked
 * date into milliseconds and sends a timer request for the row. Only on success does it dismiss
 * the dialog and set the row's type to 2 locally. The radios, edit text and date refs are shared
 * with the dialog and DatePickConsumer, and are read only at click time.
 */
package com.privebex.beetles.fragment

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.daimajia.swipe.SwipeLayout
import com.privebex.beetles.base.ToneActivity
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.toast
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref

class TimerTaskConfirmCallback(
    private val adapter: SpeciesFragment.SpeciesAdapter,
    private val checkedRadioGetter: CheckedRadioGetter,
    private val activity: ToneActivity,
    private val cycleEdt: AppCompatEditText,
    private val schedulerRadioBtn: AppCompatRadioButton,
    private val selectYear: Ref.IntRef,
    private val selectMonth: Ref.IntRef,
    private val selectDay: Ref.IntRef,
    private val adapterPosition: Int, private val contentGetter: ContentGetter, private val swipeLayout: SwipeLayout
) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        val checkedRadio = checkedRadioGetter()
        // With no radio checked, the callback shows a toast and returns before any request is
        // sent.
        if (checkedRadio == null) {
            toast(activity, "请选择任务")
            return
        }
        val customText = cycleEdt.editableText.toString()
        // Only the scheduler choice needs cycle text; empty or whitespace-only input stops here.
        if (checkedRadio == schedulerRadioBtn && customText.isBlank()) {
            toast(activity, "请输入内容")
            return
        }
        // Calendar.set changes only the date, so the millis keep the current time of day on the
        // picked date.
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.set(selectYear.element, selectMonth.element, selectDay.element)

        // The position was fixed when the dialog was built, so both the id and the later update
        // use that index.
        val id = adapter.getItem(adapterPosition).id

        val content = contentGetter(checkedRadio)
        activity.request(Server.timerSpeciesBatch(id, content, calendar.timeInMillis),
            object : Consumer<Data<Void>> {
                override fun accept(t: Data<Void>?) {
                    dialog.dismiss()
                    toast(activity, "状态更新为：定时任务")
                    adapter.getItem(adapterPosition).type = 2
                    adapter.notifyItemChanged(adapterPosition)
                    swipeLayout.close(true)
                }
            })
    }

}
