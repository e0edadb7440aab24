/*
 * Labels a value by its truncated integer and a fixed suffix, so 7.9 shows as 7.
 */
package com.privebex.beetles.fragment

import com.github.mikephil.charting.formatter.ValueFormatter

class CountValueFormatter : ValueFormatter() {
    override fun getFormattedValue(it: Float): String {
        return "${it.toInt()}只"
    }
}
