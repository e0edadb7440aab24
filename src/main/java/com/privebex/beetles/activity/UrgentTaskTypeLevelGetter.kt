package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton

internal class UrgentTaskTypeLevelGetter(
    private val highWarningBtn: AppCompatButton,
    private val highMediumBtn: AppCompatButton,
    private val highLowBtn: AppCompatButton
) : (AppCompatButton) -> Int {

    // 按钮对应的紧急等级，未匹配时为 0
    override fun invoke(btn: AppCompatButton): Int {
        // Matching uses equality, so only these three button instances map to 2, 3 or 4.
        return when (btn) {
            highWarningBtn -> 2
            highMediumBtn -> 3
            highLowBtn -> 4
            else -> 0
        }
    }
}
