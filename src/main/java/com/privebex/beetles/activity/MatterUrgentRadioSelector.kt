/*
 * Returns the first checked radio in the array, or null when none is checked, for confirm
 * listeners to validate.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatRadioButton

internal class MatterUrgentRadioSelector(
    private val radios: Array<out AppCompatRadioButton>
) : () -> AppCompatRadioButton? {
    override fun invoke(): AppCompatRadioButton? {
        return radios.find { it.isChecked }
    }
}
