/*
 * Checks its radio and unchecks every other radio in the array each time the Rx stream emits,
 * leaving only its radio checked.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatRadioButton
import io.reactivex.functions.Consumer
import kotlin.Unit

internal class UrgentRadioSelectConsumer(
    private val radio: AppCompatRadioButton,
    private val radios: Array<out AppCompatRadioButton>
) : Consumer<Unit> {
    override fun accept(t: Unit?) {
        radio.isChecked = true
        radios.forEach { if (it != radio) it.isChecked = false }
    }
}
