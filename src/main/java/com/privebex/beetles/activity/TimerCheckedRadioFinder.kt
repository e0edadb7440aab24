/*
 * Returns the first checked radio in array order, or null when none is checked;
 * TimerConfirmListener treats null as no task chosen.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatRadioButton

internal class TimerCheckedRadioFinder(
        private val radios: Array<AppCompatRadioButton>
) : () -> AppCompatRadioButton? {
    override fun invoke(): AppCompatRadioButton? {
        radios.forEach { radio ->
            if (radio.isChecked) {
                return radio
            }
        }
        return null
    }
}
