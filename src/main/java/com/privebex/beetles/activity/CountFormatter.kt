/*
 * Formats chart values as whole counts with the "只" suffix, truncating the decimal, so 3.7 shows
 * as "3只".
 */
package com.privebex.beetles.activity

import com.github.mikephil.charting.formatter.ValueFormatter

class CountFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return "${value.toInt()}只"
    }
}
