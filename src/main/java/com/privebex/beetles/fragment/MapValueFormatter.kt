/*
 * Labels an x value by exact lookup in the given map, or "other" when the key is missing.
 */
package com.privebex.beetles.fragment

import com.github.mikephil.charting.formatter.ValueFormatter

class MapValueFormatter(private val xvMap: Map<Float, String>) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return xvMap[value] ?: "other"
    }
}
