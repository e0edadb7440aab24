/*
 * When triggered, opens a date picker starting at the given year, month and day. The picked date
 * goes into the shared refs that the confirm handler reads, and is also shown in the text view as
 * year-month-day.
 */
package com.privebex.beetles.activity

import android.app.DatePickerDialog
import android.support.v7.widget.AppCompatTextView

import com.privebex.beetles.base.ToneActivity

import io.reactivex.functions.Consumer

import java.text.DecimalFormat

import kotlin.jvm.internal.Ref

/**
 * 定时任务日期
 */
internal class TimerTaskDatePicker(
    private val activity: ToneActivity,
    private val selectYear: Ref.IntRef,
    private val selectMonth: Ref.IntRef,
    private val selectDay: Ref.IntRef,
    private val datePickerTv: AppCompatTextView,
    private val dateFormat: DecimalFormat,
    private val year: Int,
    private val month: Int,
    private val day: Int
) : Consumer<Unit> {

    override fun accept(t: Unit?) {
        var dialog: DatePickerDialog? = null
        val datePickerDialog = DatePickerDialog(activity,
            DatePickerDialog.OnDateSetListener { _, y: Int, m: Int, d: Int ->
                selectYear.element = y; selectMonth.element = m; selectDay.element = d
                // The picker's month is zero-based, so March arrives as 2 and is shown through
                // format(3). The refs keep 2 for Calendar.set.
                datePickerTv.text = "${selectYear.element}-${dateFormat.format(selectMonth.element + 1)}-${dateFormat.format(selectDay.element)}"
                // By the time the user picks a date, dialog has already been assigned after show,
                // so the !! finds it set.
                dialog!!.dismiss()
            }, year, month, day)
        datePickerDialog.show()
        dialog = datePickerDialog
    }
}
