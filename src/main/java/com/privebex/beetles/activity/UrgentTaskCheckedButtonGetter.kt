/*
 * Returns the first button in the group whose isSelected is true, or null when none is selected.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton

internal class UrgentTaskCheckedButtonGetter(
    private val groupBtns: Array<AppCompatButton>
) : () -> AppCompatButton? {

    override fun invoke(): AppCompatButton? {
        groupBtns.forEach { if (it.isSelected) return it }
        return null
    }
}
