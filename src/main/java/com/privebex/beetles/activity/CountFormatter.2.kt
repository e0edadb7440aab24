package com.privebex.beetles.activity

import com.github.mikephil.charting.formatter.ValueFormatter

internal class CountFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        // toInt truncates toward zero, so 2.9 shows as "2只".
        return value.toInt().toString() + "只"
    }
}
