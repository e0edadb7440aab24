/*
 * Formats millisecond timestamps as text in the China locale, using either three shared fixed
 * patterns or a pattern given for each call. Each method sets a Date to the stamp and formats it
 * in the formatter's time zone, which is the device default.
 */
package com.privebex.beetles.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Dates {
    val FORMAT_STYLE_1 = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)
    val FORMAT_STYLE_2 = SimpleDateFormat("MM月dd", Locale.CHINA)
    val FORMAT_STYLE_3 = SimpleDateFormat("MM月dd日", Locale.CHINA)


    fun formatStyle1(stamp: Long): String {
        val date = Date()
        date.time = stamp
        return FORMAT_STYLE_1.format(date)
    }

    fun formatStyle2(stamp: Long): String {
        val date = Date()
        date.time = stamp
        return FORMAT_STYLE_2.format(date)
    }

    fun formatStyle3(stamp: Long): String {
        val date = Date()
        date.time = stamp
        return FORMAT_STYLE_3.format(date)
    }

    /**
     * A new formatter is built on every call, and the stamp defaults to the current time.
     */
    fun format(pattern: String, stamp: Long = System.currentTimeMillis()): String {
        val format = SimpleDateFormat(pattern, Locale.CHINA)
        val date = Date()
        date.time = stamp
        return format.format(date)
    }
}
