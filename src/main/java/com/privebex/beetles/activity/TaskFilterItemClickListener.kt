/*
 * Applies a chosen task filter. It clears the activity's conditions, closes the popup and sets
 * mType from the row position, then refreshes the list and hides the condition filter.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.ListPopupWindow
import android.view.View
import android.widget.AdapterView

class TaskFilterItemClickListener(
    private val owner: TaskFilterClickConsumer,
    private val popup: ListPopupWindow
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        owner.activity.clearConditions()
        popup.dismiss()
        // Row 0 gives 4 and rows 1 to 3 give their own position; any other position sets mType to
        // null.
        when (position) {
            0 -> owner.activity.mType = 4
            1 -> owner.activity.mType = 1
            2 -> owner.activity.mType = 2
            3 -> owner.activity.mType = 3
            else -> owner.activity.mType = null
        }
        owner.activity.mDspRefreshWaiter.autoRefresh()
        owner.activity.hideConditionFilter()
    }
}
