/*
 * Turns the chosen radio into the task text sent to the server. The custom radio yields a fixed
 * prefix followed by the edit text; any other radio yields its own label.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton

internal class TimerTaskContentGetter(
    private val radioDiyBtn: AppCompatRadioButton,
    private val diyEdt: AppCompatEditText
) : (AppCompatRadioButton) -> String {

    override fun invoke(btn: AppCompatRadioButton): String {
        return if (btn == radioDiyBtn) {
            "待${diyEdt.editableText}"
        } else {
            btn.text.toString()
        }
    }
}
