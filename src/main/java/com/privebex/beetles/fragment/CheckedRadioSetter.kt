/*
 * A consumer that checks the given radio button and unchecks every other button in the array, so
 * only it stays checked.
 */
package com.privebex.beetles.fragment

import android.support.v7.widget.AppCompatRadioButton
import io.reactivex.functions.Consumer
import kotlin.Unit

/**
 * 选中单选按钮
 */
internal class CheckedRadioSetter(private val radio: AppCompatRadioButton, private val radios: Array<AppCompatRadioButton>) : Consumer<Unit> {
    override fun accept(t: Unit?) {
        radio.isChecked = true
        for (btn in radios) {
            if (btn != radio) {
                btn.isChecked = false
            }
        }
    }
}
