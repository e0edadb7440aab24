/*
 * Converts whichever of three urgency buttons was picked into a level constant from the status
 * fragment, matching the button by equality against each stored button.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton
import com.privebex.beetles.fragment.TaskStatusFragment

// Maps the selected urgency button to the level code sent to the server.
internal class UrgentLevelMapper(
    private val highWarningBtn: AppCompatButton,
    private val highMediumBtn: AppCompatButton,
    private val highLowBtn: AppCompatButton
) : (AppCompatButton) -> Int {
    override fun invoke(btn: AppCompatButton): Int {
        // A button other than these three falls through to level 0.
        return when (btn) {
            highWarningBtn -> TaskStatusFragment.URGENT_TYPE_HIGH
            highMediumBtn -> TaskStatusFragment.URGENT_TYPE_MEDIUM
            highLowBtn -> TaskStatusFragment.URGENT_TYPE_LOW
            else -> 0
        }
    }
}
