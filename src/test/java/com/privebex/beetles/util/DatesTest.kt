/*
 * Checks Dates' formatters on a stamp built from calendar fields in the default zone, so the
 * expected strings hold in any zone.
 */
package com.privebex.beetles.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class DatesTest {
    @Test
    fun formatsStampsInTheLocalZone() {
        // clear() first zeroes seconds and milliseconds.
        val stamp = Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 7, 9, 5) }.timeInMillis
        assertEquals("2024.03.07", Dates.formatStyle1(stamp))
        assertEquals("03月07", Dates.formatStyle2(stamp))
        assertEquals("03月07日", Dates.formatStyle3(stamp))
        assertEquals("09:05", Dates.format("HH:mm", stamp))
    }
}
