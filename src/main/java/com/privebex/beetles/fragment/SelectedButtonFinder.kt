/*
 * Returns the first button, in array order, whose selected flag is set. It returns null when none
 * is selected or the array is empty.
 */
package com.privebex.beetles.fragment

import android.support.v7.widget.AppCompatButton

/**
 * 返回当前被选中的按钮
 */
internal class SelectedButtonFinder(private val btns: Array<AppCompatButton>) : () -> AppCompatButton? {
    override fun invoke(): AppCompatButton? {
        for (btn in btns) {
            if (btn.isSelected) {
                return btn
            }
        }
        return null
    }
}
