/*
 * An RxJava consumer that, on each emitted event, scrolls the wrapped calendar view to the current
 * date.
 */
package com.privebex.beetles.fragment

import com.haibin.calendarview.CalendarView
import io.reactivex.functions.Consumer

/**
 * 滚动到当前时的事件
 */
internal class CalendarScrollAction(private val calendarView: CalendarView) : Consumer<Unit> {
    override fun accept(t: Unit?) {
        calendarView.scrollToCurrent()
    }
}
