/*
 * Turns a chart x value into its label by exact key lookup in the map. Any value without an entry
 * shows "other".
 */
package com.privebex.beetles.activity

import com.github.mikephil.charting.formatter.ValueFormatter

internal class XvFormatter(private val xvMap: Map<Float, String>) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return xvMap[value] ?: "other"
    }
}
