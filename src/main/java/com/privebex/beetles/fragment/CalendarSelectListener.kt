/*
 * Fills a calendar layout's header text views with the date the calendar view reports as selected;
 * out-of-range dates are ignored.
 */
package com.privebex.beetles.fragment

import android.view.View
import android.widget.TextView
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.privebex.beetles.R

class CalendarSelectListener(private val calendarLayout: View) : CalendarView.OnCalendarSelectListener {
    override fun onCalendarOutOfRange(calendar: Calendar?) {
    }

    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        // Month and day get Chinese unit suffixes; for example, month 3 and day 7 show as 3月7日.
        calendarLayout.findViewById<TextView>(R.id.tv_month_day).text = "${calendar.month}月${calendar.day}日"
        calendarLayout.findViewById<TextView>(R.id.tv_year).text = "${calendar.year}"
        calendarLayout.findViewById<TextView>(R.id.tv_lunar).text = calendar.lunar
    }
}
