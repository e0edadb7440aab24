/*
 * Opens a date picker seeded with year, month and day. On a pick it writes the result into the
 * shared IntRefs that TimerConfirmListener reads and shows the date in datePickerTv.
 */
package com.privebex.beetles.activity

import android.app.DatePickerDialog
import android.support.v7.widget.AppCompatTextView
import com.privebex.beetles.base.ToneActivity
import io.reactivex.functions.Consumer
import java.text.DecimalFormat
import kotlin.jvm.internal.Ref

internal class TimerDatePickConsumer(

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

    override fun accept(unit: Unit) {
        // lateinit lets the pick callback refer to the very dialog it is passed into.
        lateinit var dialog: DatePickerDialog
        dialog = DatePickerDialog(activity,
                DatePickerDialog.OnDateSetListener { _, pickYear, pickMonth, pickDay ->
                    selectYear.element = pickYear
                    selectMonth.element = pickMonth
                    selectDay.element = pickDay
                    // The month stays zero-based in selectMonth and only the label adds 1, so a
                    // pickMonth of 2 is shown as dateFormat.format(3).
                    datePickerTv.text = "${selectYear.element}-${dateFormat.format(selectMonth.element + 1)}-${dateFormat.format(selectDay.element)}"
                    dialog.dismiss()
                },
                year,
                month,
                day)
        dialog.show()
    }
}
