/*
 * Checks the given radio and unchecks every other button in the array, so that radio is the only
 * one left checked.
 */
package com.privebex.beetles.fragment

import android.support.v7.widget.AppCompatRadioButton
import io.reactivex.functions.Consumer

class SetRadioCheckedConsumer(val radio: AppCompatRadioButton, val radios: Array<AppCompatRadioButton>) :
    Consumer<Unit> {
    override fun accept(t: Unit?) {
        radio.isChecked = true
        for (r in radios) {
            if (r != radio) {
                r.isChecked = false
            }
        }
    }

}
