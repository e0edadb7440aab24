/*
 * On each click event, scrolls the given calendar view back to the current date.
 */
package com.privebex.beetles.activity

import com.haibin.calendarview.CalendarView
import io.reactivex.functions.Consumer
import kotlin.Unit

internal class ScrollToCurrentConsumer(
    private val calendarView: CalendarView,
) : Consumer<Unit> {
    override fun accept(t: Unit) {
        calendarView.scrollToCurrent()
    }
}
