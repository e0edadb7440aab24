/*
 * Builds the content text for a timer request. The broken radio gives its own label, the diy radio
 * gives its label followed by the edit text, and any other radio gives a fallback message.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton

class TimerRadioContentGetter(
    private val brokenRadioBtn: AppCompatRadioButton,
    private val diyRadioBtn: AppCompatRadioButton,
    private val diyEdt: AppCompatEditText
) : ((AppCompatRadioButton) -> String) {
    override fun invoke(radio: AppCompatRadioButton): String = when(radio) {
        brokenRadioBtn -> brokenRadioBtn.text.toString()
        // Both texts are read when the getter is called, so the result reflects the field at
        // confirm time.
        diyRadioBtn -> diyRadioBtn.text.toString() + diyEdt.editableText.toString()
        else -> "未定义,请检查代码"
    }
}
