/*
 * Maps a radio button to its label, except for the custom button, which yields the custom field's
 * text with a fixed prefix.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton

class DiyTextMapper(val radioDiyBtn: AppCompatRadioButton, val diyEdt: AppCompatEditText): (AppCompatRadioButton) -> String {
    override fun invoke(radio: AppCompatRadioButton) = if (radio == radioDiyBtn) "待" + diyEdt.editableText.toString() else radio.text.toString()
}
