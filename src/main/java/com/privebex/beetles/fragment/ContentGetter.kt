/*
 * Maps the chosen radio to task content: the daily label, the scheduler label followed by the
 * cycle field, or a fixed fallback text for any other button.
 */
package com.privebex.beetles.fragment

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton

class ContentGetter(val dailyRadioBtn: AppCompatRadioButton,
                    val schedulerRadioBtn: AppCompatRadioButton,
                    val cycleEdt: AppCompatEditText) : (AppCompatRadioButton) -> String {
    override fun invoke(radio: AppCompatRadioButton): String {
        return when (radio) {
            dailyRadioBtn -> dailyRadioBtn.text.toString()
            // The cycle text is appended straight after the label, with no separator.
            schedulerRadioBtn -> schedulerRadioBtn.text.toString() + cycleEdt.editableText.toString()
            else -> "未定义,请检查代码"
        }
    }
}
