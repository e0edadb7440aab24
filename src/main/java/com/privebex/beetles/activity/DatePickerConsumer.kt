/*
 * On each Unit event, opens a date picker that starts at the given year, month and day. The picked
 * date is stored in the shared Ref holders so callers can read it later. It is then shown in the
 * text view as year-month-day, and the dialog is dismissed.
 */
package com.privebex.beetles.activity

import android.app.DatePickerDialog
import android.support.v7.widget.AppCompatTextView
import android.widget.DatePicker
import com.privebex.beetles.base.ToneActivity
import io.reactivex.functions.Consumer
import java.text.DecimalFormat
import kotlin.jvm.internal.Ref

class DatePickerConsumer(val activity: ToneActivity, val selectYear: Ref.IntRef, val selectMonth: Ref.IntRef, val selectDay: Ref.IntRef, val datePickerTv: AppCompatTextView, val dateFormat: DecimalFormat, val year: Int, val month: Int, val day: Int) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        // Kept nullable outside the listener so the callback can reach the dialog it belongs to.
        var pickerDialog: DatePickerDialog? = null
        val dialog = DatePickerDialog(activity, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                selectYear.element = year
                selectMonth.element = month
                selectDay.element = dayOfMonth
                // DatePicker months are zero-based, so one is added before formatting.
                datePickerTv.text = (selectYear.element.toString() + "-" + dateFormat.format(selectMonth.element + 1) + "-" + dateFormat.format(selectDay.element))
                pickerDialog!!.dismiss()
            }
        }, year, month, day)
        dialog.show()
        // Assigned right after show, before any date can be picked, so the callback's non-null
        // assertion holds.
        pickerDialog = dialog
    }
}
