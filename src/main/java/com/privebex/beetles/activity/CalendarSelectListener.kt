/*
 * Fills a calendar layout's header from the date the calendar view reports as selected. Each
 * selection looks up three TextViews by id and writes the month and day, the year, and the lunar
 * text.
 */
package com.privebex.beetles.activity

import android.view.View
import android.widget.TextView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.privebex.beetles.R

internal class CalendarSelectListener(val calendarLayout: View) : CalendarView.OnCalendarSelectListener {
    override fun onCalendarOutOfRange(calendar: Calendar?) {}

    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        val monthDayView = calendarLayout.findViewById<TextView>(R.id.tv_month_day)
        // The calendar must not be null, or this line throws. Month 3, day 15 gives "3月15日".
        monthDayView.text = calendar!!.month.toString() + "月" + calendar.day + "日"
        val yearView = calendarLayout.findViewById<TextView>(R.id.tv_year)
        yearView.text = calendar.year.toString()
        val lunarView = calendarLayout.findViewById<TextView>(R.id.tv_lunar)
        lunarView.text = calendar.lunar
    }
}
