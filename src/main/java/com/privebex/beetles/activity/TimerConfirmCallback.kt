/*
 * Handles the timer dialog's confirm button. It checks that a radio is chosen and that the diy
 * text is not blank, then builds a date from the picked fields. It sends a timer request for the
 * item at the adapter position with the chosen content. Only on success does it dismiss the
 * dialog, set the item's type to 2, refresh that row and close its swipe layout.
 */
package com.privebex.beetles.activity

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

class TimerConfirmCallback(
    private val adapter: SingleSpeciesActivity.SpeciesAdapter,
    private val getCheckedRadio: TimerCheckedRadioGetter,
    private val activity: ToneActivity,
    private val diyEdt: AppCompatEditText,
    private val diyRadioBtn: AppCompatRadioButton,
    private val selectYear: Ref.IntRef,
    private val selectMonth: Ref.IntRef,
    private val selectDay: Ref.IntRef,
    private val adapterPosition: Int,
    private val getContent: TimerRadioContentGetter,
    private val swipeLayout: SwipeLayout
) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        getCheckedRadio.invoke()?.let { checkedRadio ->
            val diyStr = diyEdt.editableText.toString()
            // Blank diy text is rejected with a toast, and the dialog stays open.
            if (checkedRadio == diyRadioBtn && diyStr.isBlank()) {
                activity.toast("请输入内容")
                return
            }
            // Calendar.set(year, month, day) leaves the current time of day in place, so the sent
            // millis carry today's hour and minute on the picked date.
            val calendar = Calendar.getInstance(Locale.CHINA).apply {
                set(selectYear.element, selectMonth.element, selectDay.element)
            }
            // The content comes from TimerRadioContentGetter, so for the diy radio it is the
            // radio's label followed by the edit text.
            activity.request(Server.timerSpeciesBatch(
                adapter.getItem(adapterPosition).id,
                getContent.invoke(checkedRadio),
                calendar.timeInMillis
            ), Consumer<Data<Void>> {
                dialog.dismiss()
                activity.toast("状态更新为：定时任务")
                adapter.getItem(adapterPosition).type = 2
                adapter.notifyItemChanged(adapterPosition)
                swipeLayout.close(true)
            })
        } ?: activity.toast("请选择任务")
    }
}
