/*
 * Checks radio and clears every other radio in radios. If radio is not in the array, it is still
 * checked while the whole array is cleared.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatRadioButton
import io.reactivex.functions.Consumer

internal class UrgentRadioSelector(

        private val radio: AppCompatRadioButton,
        private val radios: Array<AppCompatRadioButton>

) : Consumer<Unit> {

    override fun accept(unit: Unit) {
        radio.isChecked = true
        radios.forEach { other ->
            if (other != radio) {
                other.isChecked = false
            }
        }
    }
}
