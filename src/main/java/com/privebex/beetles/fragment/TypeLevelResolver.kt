/*
 * Maps the selected urgency button to a TaskStatusFragment urgency constant by comparing it with
 * three buttons found in contentView.
 */
package com.privebex.beetles.fragment

import android.support.v7.widget.AppCompatButton
import android.view.View
import com.privebex.beetles.R

/**
 * 将选中的按钮映射为相对应的紧急等级
 */
internal class TypeLevelResolver(private val contentView: View) : (AppCompatButton) -> Int {
    override fun invoke(btn: AppCompatButton): Int {
        // Buttons are looked up again on each call. Any button other than those three yields 0.
        return when (btn) {
            contentView.findViewById<AppCompatButton>(R.id.high_warning_btn) -> TaskStatusFragment.URGENT_TYPE_HIGH
            contentView.findViewById<AppCompatButton>(R.id.high_medium_btn) -> TaskStatusFragment.URGENT_TYPE_MEDIUM
            contentView.findViewById<AppCompatButton>(R.id.high_low_btn) -> TaskStatusFragment.URGENT_TYPE_LOW
            else -> 0
        }
    }
}
