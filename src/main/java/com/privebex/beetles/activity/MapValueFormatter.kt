/*
 * Chart formatter that looks each value up in the supplied float-to-label map, exactly by float
 * key, falling back to "other".
 */
package com.privebex.beetles.activity

import com.github.mikephil.charting.formatter.ValueFormatter

class MapValueFormatter(private val xvMap: MutableMap<Float, String>) : ValueFormatter() {
    override fun getFormattedValue(value: Float) = xvMap[value] ?: "other"
}
