/*
 * Turns a radio button into a label: a fixed text for the broken radio, a prefix plus the current
 * diy edit text for the diy radio, and a fallback message for any other radio.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton
import android.view.View

import com.privebex.beetles.R

class RadioLabelMapper(private val contentView: View) : ((AppCompatRadioButton) -> String) {
    override fun invoke(radio: AppCompatRadioButton): String = when(radio) {
        contentView.findViewById<AppCompatRadioButton>(R.id.broken_radio_btn) -> "即将断种"
        contentView.findViewById<AppCompatRadioButton>(R.id.diy_radio_btn) ->
            "急需${contentView.findViewById<AppCompatEditText>(R.id.diy_edt).editableText.toString()}"
        else -> "未定义,请检查代码"
    }
}
