/*
 * Maps an urgency button to its TaskStatusFragment level by comparing it with the three buttons
 * found in the content view, and returns 0 for any other button.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.AppCompatButton
import android.view.View

import com.privebex.beetles.R
import com.privebex.beetles.fragment.TaskStatusFragment

class ButtonLevelMapper(private val contentView: View) : ((AppCompatButton) -> Int) {
    /**
     * The lookups run again on every call, in branch order, until one equals the given button.
     */
    override fun invoke(btn: AppCompatButton): Int = when(btn) {
        contentView.findViewById<AppCompatButton>(R.id.high_warning_btn) -> TaskStatusFragment.URGENT_TYPE_HIGH
        contentView.findViewById<AppCompatButton>(R.id.high_medium_btn) -> TaskStatusFragment.URGENT_TYPE_MEDIUM
        contentView.findViewById<AppCompatButton>(R.id.high_low_btn) -> TaskStatusFragment.URGENT_TYPE_LOW
        else -> 0
    }
}
