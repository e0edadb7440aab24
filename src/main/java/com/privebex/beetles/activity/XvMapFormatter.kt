/*
 * Turns an axis value into its label by an exact float lookup in xvMap, returning "other" for any
 * x that has no entry.
 */
package com.privebex.beetles.activity

import com.github.mikephil.charting.formatter.ValueFormatter

class XvMapFormatter(
        private val xvMap: Map<Float, String>
) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return xvMap[value] ?: "other"
    }
}
