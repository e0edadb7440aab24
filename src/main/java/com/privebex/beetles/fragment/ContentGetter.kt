package com.privebex.beetles.fragment

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton

class ContentGetter(val brokenRadioBtn: AppCompatRadioButton,
                    val diyRadioBtn: AppCompatRadioButton,
                    val diyEdt: AppCompatEditText) : (AppCompatRadioButton) -> String {
    override fun invoke(radio: AppCompatRadioButton): String {
        // Custom content is the radio's label followed by the typed text; any other radio yields a
        // fixed placeholder.
        return when (radio) {
            brokenRadioBtn -> brokenRadioBtn.text.toString()
            diyRadioBtn -> diyRadioBtn.text.toString() + diyEdt.editableText.toString()
            else -> "未定义,请检查代码"
        }
    }
}
