/*
 * Returns the first checked button in array order, or null when none of the radios is checked.
 */
package com.privebex.beetles.fragment

import android.support.v7.widget.AppCompatRadioButton

class CheckedRadioGetter(val radios: Array<AppCompatRadioButton>) : () -> AppCompatRadioButton? {
    override fun invoke(): AppCompatRadioButton? {
        radios.forEach { if (it.isChecked) return it }
        return null
    }

}
