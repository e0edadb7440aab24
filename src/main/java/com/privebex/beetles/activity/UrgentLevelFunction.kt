package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton

internal class UrgentLevelFunction(

        private val highWarningBtn: AppCompatButton,
        private val highMediumBtn: AppCompatButton,
        private val highLowBtn: AppCompatButton) : (AppCompatButton) -> Int {

    // Level code for the selected urgency button, 0 when it matches none
    override fun invoke(btn: AppCompatButton): Int {
        // Codes begin at 2, so this never returns 1, and any unmatched button yields 0.
        return when (btn) {
            highWarningBtn -> 2
            highMediumBtn -> 3
            highLowBtn -> 4
            else -> 0
        }
    }
}
