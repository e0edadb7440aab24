/*
 * Returns the first selected button in the array, or null when none is selected.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton

internal class UrgentProcessButtonSelector(
    private val btns: Array<out AppCompatButton>
) : () -> AppCompatButton? {
    override fun invoke(): AppCompatButton? {
        return btns.find { it.isSelected }
    }
}
