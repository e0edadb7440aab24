/*
 * Formats chart values as whole counts, dropping any fraction, followed by the 只 suffix.
 */
package com.privebex.beetles.activity

import com.github.mikephil.charting.formatter.ValueFormatter

class CountValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float) = "${value.toInt()}只"
}
