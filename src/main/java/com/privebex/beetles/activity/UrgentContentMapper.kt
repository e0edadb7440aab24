/*
 * Turns a chosen radio into request content: the custom radio yields the edit text behind a fixed
 * prefix, and any other radio yields its own label.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton

internal class UrgentContentMapper(
    private val radioDiyBtn: AppCompatRadioButton,
    private val diyEdt: AppCompatEditText
) : (AppCompatRadioButton) -> String {
    override fun invoke(radio: AppCompatRadioButton): String {
        return if (radio == radioDiyBtn) {
            "急需${diyEdt.editableText}"
        } else radio.text.toString()
    }
}
