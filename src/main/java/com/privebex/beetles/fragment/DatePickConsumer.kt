/*
 * Opens a date picker that starts at the given year, month and day. When a date is set, it stores
 * the pick in the shared IntRefs and shows it as text in the label. The timer confirm callback
 * later reads the same refs, so the chosen date outlives this dialog.
 */
package com.privebex.beetles.fragment

import android.app.DatePickerDialog
import android.support.v7.widget.AppCompatTextView
import android.widget.DatePicker
import io.reactivex.functions.Consumer
import java.text.DecimalFormat
import kotlin.jvm.internal.Ref

class DatePickConsumer(private val adapter: SpeciesFragment.SpeciesAdapter,
                       private val selectYear: Ref.IntRef,
                       private val selectMonth: Ref.IntRef,
                       private val selectDay: Ref.IntRef,
                       private val datePickerTv: AppCompatTextView,
                       private val dateFormat: DecimalFormat, val year: Int, val month: Int, val day: Int) :
    Consumer<Unit> {
    override fun accept(t: Unit) {
        // Holds the dialog so the listener can dismiss it once a date is set
        val dialogRef = Ref.ObjectRef<DatePickerDialog>()
        dialogRef.element = DatePickerDialog(adapter.context, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                // The month is stored zero-based, as the picker reports it, because Calendar.set
                // expects the same form.
                selectYear.element = year
                selectMonth.element = month
                selectDay.element = dayOfMonth
                // Only the display adds one to the month; for example, picker month 2 appears as
                // 3, formatted through dateFormat.
                datePickerTv.text = "${selectYear.element}-" + dateFormat.format(selectMonth.element + 1)
                        .toString() + "-" + dateFormat.format(selectDay.element).toString()
                dialogRef.element!!.dismiss()
            }

        }, year, month, day)
        dialogRef.element!!.show()
    }

}
