/*
 * Gives the task text for a checked radio. The custom radio yields a fixed prefix followed by
 * diyEdt's text, and any other radio yields its own label.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatRadioButton

internal class TimerRadioContentProvider(

        private val radioDiyBtn: AppCompatRadioButton,
        private val diyEdt: AppCompatEditText) : (AppCompatRadioButton) -> String {

    override fun invoke(radio: AppCompatRadioButton): String {
        return if (radio == radioDiyBtn) {
            "待${diyEdt.editableText}"
        } else {
            radio.text.toString()
        }
    }
}
