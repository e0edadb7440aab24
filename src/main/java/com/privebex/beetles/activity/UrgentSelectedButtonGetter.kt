/*
 * Returns the first selected button in the array, or null when none is selected.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton

class UrgentSelectedButtonGetter(
    private val btns: Array<AppCompatButton>
) : () -> AppCompatButton? {
    override fun invoke(): AppCompatButton? = btns.find { it.isSelected }
}
