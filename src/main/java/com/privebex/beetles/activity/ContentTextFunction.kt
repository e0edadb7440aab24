/*
 * Turns the chosen radio button into the urgent content string. The custom button gives the fixed
 * prefix plus the edit text, so text "x" gives "急需x". Any other button gives its own label.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton

/**
 * 自定义选项返回“急需”加输入内容，其他选项返回选项文字
 */
class ContentTextFunction(private val radioDiyBtn: AppCompatRadioButton,
                          private val diyEdt: AppCompatEditText) :
        Function1<AppCompatRadioButton, String> {

    override fun invoke(radioBtn: AppCompatRadioButton): String {
        return if (radioBtn == radioDiyBtn) {
            "急需${diyEdt.editableText}"
        } else
            radioBtn.text.toString()
    }
}
