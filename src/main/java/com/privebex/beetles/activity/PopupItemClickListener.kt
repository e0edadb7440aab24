/*
 * Applies a task-status filter picked from a popup list. It clears the existing conditions, closes
 * the popup, sets the activity's mType from the picked row and starts a refresh.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.ListPopupWindow
import android.view.View
import android.widget.AdapterView

class PopupItemClickListener(private val parent: TaskStatusFilterConsumer, private val popup: ListPopupWindow) : AdapterView.OnItemClickListener {


    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // 清除筛选条件
        parent.activity.clearConditions()
        popup.dismiss()
        // Row to mType: 0 sets 4, while rows 1 to 3 set their own number (row 2 sets 2, for
        // example). Any other row sets null.
        when (position) {
            0 -> parent.activity.mType = 4
            1 -> parent.activity.mType = 1
            2 -> parent.activity.mType = 2
            3 -> parent.activity.mType = 3
            else -> parent.activity.mType = null
        }
        this.parent.activity.autoRefresh()
    }
}
