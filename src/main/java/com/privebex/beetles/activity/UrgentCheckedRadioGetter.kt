/*
 * Returns the first checked radio in the array, or null when none is checked or the array is
 * empty.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatRadioButton

class UrgentCheckedRadioGetter(
    private val radios: Array<AppCompatRadioButton>
) : () -> AppCompatRadioButton? {
    override fun invoke(): AppCompatRadioButton? = radios.find { it.isChecked }
}
