/*
 * Applies the sort choice from the output popup: clears the other filter conditions, closes the
 * popup, sets the order flag from the tapped row, then reloads the list and hides the filter
 * panel.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.ListPopupWindow
import android.view.View
import android.widget.AdapterView

class SortOrderItemClickListener(
    private val owner: SortOrderClickConsumer,
    private val popup: ListPopupWindow
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Runs before mOutput is set, so whatever clearConditions resets, the new order is kept.
        owner.activity.clearConditions()
        popup.dismiss()
        // Position 0 sets mOutput false, 1 sets true, anything else null; must match the popup's
        // item order.
        when (position) {
            0 -> owner.activity.mOutput = false
            1 -> owner.activity.mOutput = true
            else -> owner.activity.mOutput = null
        }
        owner.activity.mDspRefreshWaiter.autoRefresh()
        owner.activity.hideConditionFilter()
    }
}
