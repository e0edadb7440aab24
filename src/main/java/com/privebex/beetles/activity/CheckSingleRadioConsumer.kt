/*
 * Makes one radio button the only checked one in its group each time a Unit event arrives.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatRadioButton
import io.reactivex.functions.Consumer

class CheckSingleRadioConsumer(val radio: AppCompatRadioButton, val radios: Array<AppCompatRadioButton>) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        radio.isChecked = true
        for (item in radios) {
            // The chosen radio is skipped so it stays checked while every other button is cleared.
            if (item != radio) item.isChecked = false
        }
    }
}
