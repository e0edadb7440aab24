/*
 * Returns the first checked radio button, in array order. It returns null when none is checked,
 * which callers treat as no choice made.
 */
package com.privebex.beetles.fragment

import android.support.v7.widget.AppCompatRadioButton

/**
 * 返回当前被选中的单选按钮
 */
internal class SelectedRadioFinder(private val radios: Array<AppCompatRadioButton>) : () -> AppCompatRadioButton? {
    override fun invoke(): AppCompatRadioButton? {
        for (btn in radios) {
            if (btn.isChecked) {
                return btn
            }
        }
        return null
    }
}
