/*
 * Maps the selected urgency button to the level constant that the urgent batch request sends. The
 * three buttons stand for high, medium and low in TaskStatusFragment's constants.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton
import com.privebex.beetles.fragment.TaskStatusFragment

internal class UrgentTaskTypeLevelGetter(
    private val highWarningBtn: AppCompatButton,
    private val highMediumBtn: AppCompatButton,
    private val highLowBtn: AppCompatButton
) : (AppCompatButton) -> Int {

    // 按钮对应的紧急等级，未匹配时为 0
    override fun invoke(btn: AppCompatButton): Int {
        // when compares the button by equality against the three buttons in the listed order, and
        // the first match wins.
        return when (btn) {
            highWarningBtn -> TaskStatusFragment.URGENT_TYPE_HIGH
            highMediumBtn -> TaskStatusFragment.URGENT_TYPE_MEDIUM
            highLowBtn -> TaskStatusFragment.URGENT_TYPE_LOW
            else -> 0
        }
    }
}
