/*
 * When triggered, checks the given radio and unchecks every other radio in the array. This keeps
 * at most one checked for the urgent-task confirm check.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatRadioButton

import io.reactivex.functions.Consumer

/**
 * 紧急任务类型
 */
internal class UrgentTaskRadioSelector(
    private val radio: AppCompatRadioButton,
    private val radios: Array<AppCompatRadioButton>
) : Consumer<Unit> {

    override fun accept(t: Unit?) {
        radio.isChecked = true
        radios.forEach {
            if (it != radio) {
                it.isChecked = false
            }
        }
    }
}
