/*
 * Returns the first checked radio in the array, or null when none is checked.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatRadioButton

class CheckedRadioFinder(val radios: Array<AppCompatRadioButton>): () -> AppCompatRadioButton? {
    override fun invoke() = radios.find { it.isChecked }
}
