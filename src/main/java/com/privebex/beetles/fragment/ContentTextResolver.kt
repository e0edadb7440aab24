/*
 * Maps the checked task radio button to the prompt text sent with an urgent task.
 */
package com.privebex.beetles.fragment

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton
import android.view.View
import com.privebex.beetles.R

/**
 * 返回单选按钮所对应的提示词
 */
internal class ContentTextResolver(private val contentView: View) : (AppCompatRadioButton) -> String {

    override fun invoke(btn: AppCompatRadioButton): String {
        // The custom option prefixes the user's typed text. Buttons are matched against views
        // looked up in contentView on each call. Any unmatched button yields a fixed fallback
        // message.
        return when (btn) {
            contentView.findViewById<AppCompatRadioButton>(R.id.broken_radio_btn) -> "即将断种"
            contentView.findViewById<AppCompatRadioButton>(R.id.diy_radio_btn) -> {
                val edt = contentView.findViewById<AppCompatEditText>(R.id.diy_edt)
                val contentStr: String = edt.editableText.toString()
                "急需$contentStr"
            }
            else -> "未定义,请检查代码"
        }
    }

}
