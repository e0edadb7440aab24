package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatRadioButton

import io.reactivex.functions.Consumer

/**
 * On each event, checks the given radio and unchecks every other radio in the array. If the radio
 * is not in the array, the rest are still cleared.
 */
class UrgentSelectRadioConsumer(
    private val radio: AppCompatRadioButton,
    private val radios: Array<AppCompatRadioButton>
) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        radio.isChecked = true
        radios.forEach { r -> if (r != radio) r.isChecked = false }
    }
}
