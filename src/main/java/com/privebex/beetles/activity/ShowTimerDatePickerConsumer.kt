/*
 * On each emitted Unit, opens a date picker that starts at the given year, month and day. The
 * picked date is stored in the shared IntRefs, which TimerConfirmCallback later reads to build the
 * timestamp, and is shown in the text view as year-month-day.
 */
package com.privebex.beetles.activity

import android.app.DatePickerDialog
import android.support.v7.widget.AppCompatTextView
import android.widget.DatePicker

import io.reactivex.functions.Consumer

import java.text.DecimalFormat

import kotlin.jvm.internal.Ref
import kotlin.properties.Delegates

class ShowTimerDatePickerConsumer(
    private val adapter: SingleSpeciesActivity.SpeciesAdapter,
    private val selectYear: Ref.IntRef,
    private val selectMonth: Ref.IntRef,
    private val selectDay: Ref.IntRef,
    private val datePickerTv: AppCompatTextView,
    private val dateFormat: DecimalFormat,
    private val year: Int,
    private val month: Int,
    private val day: Int
) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        // Delegates.notNull lets the listener lambda refer to the dialog before it is assigned,
        // and the assignment happens before show, so dismiss always finds it.
        var datePickerDialog by Delegates.notNull<DatePickerDialog>()
        datePickerDialog = DatePickerDialog(
            adapter.context,
            DatePickerDialog.OnDateSetListener { _: DatePicker, pickYear, pickMonth, pickDay ->
                selectYear.element = pickYear
                // The month is kept zero-based, as the picker gives it, because Calendar.set later
                // expects the same form.
                selectMonth.element = pickMonth
                selectDay.element = pickDay
                datePickerTv.text = "${selectYear.element}-" +
                        "${dateFormat.format(selectMonth.element + 1)}-" +
                        dateFormat.format(selectDay.element)
                datePickerDialog.dismiss()
            },
            year,
            month,
            day
        )
        datePickerDialog.show()
    }
}
