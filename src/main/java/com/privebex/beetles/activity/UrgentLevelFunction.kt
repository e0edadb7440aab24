/*
 * Maps one of three urgency buttons to a TaskStatusFragment urgency constant by matching it
 * against the three held instances.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton
import com.privebex.beetles.fragment.TaskStatusFragment

internal class UrgentLevelFunction(

        private val highWarningBtn: AppCompatButton,
        private val highMediumBtn: AppCompatButton,
        private val highLowBtn: AppCompatButton) : (AppCompatButton) -> Int {

    // Level code for the selected urgency button, 0 when it matches none
    override fun invoke(btn: AppCompatButton): Int {
        // The first matching branch wins, so if two constructor arguments were the same button,
        // the earlier constant is returned.
        return when (btn) {
            highWarningBtn -> TaskStatusFragment.URGENT_TYPE_HIGH
            highMediumBtn -> TaskStatusFragment.URGENT_TYPE_MEDIUM
            highLowBtn -> TaskStatusFragment.URGENT_TYPE_LOW
            else -> 0
        }
    }
}
