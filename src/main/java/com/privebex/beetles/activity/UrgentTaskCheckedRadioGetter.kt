/*
 * Returns the first checked radio in the array, or null when none is checked. The urgent-task
 * confirm check uses it.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatRadioButton

internal class UrgentTaskCheckedRadioGetter(
    private val radios: Array<AppCompatRadioButton>
) : () -> AppCompatRadioButton? {

    override fun invoke(): AppCompatRadioButton? {
        radios.forEach { if (it.isChecked) return it }
        return null
    }
}
