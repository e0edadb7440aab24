/*
 * Lets the user pick a growth sort from a popup under the growth button that lists two orders. A
 * pick replaces the other list conditions by setting mStateGrowth to 1 or 2, then autoRefresh
 * reloads the list.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.ListPopupWindow
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ArrayAdapter
import com.privebex.beetles.R
import com.privebex.beetles.tool.dip2px
import io.reactivex.functions.Consumer

class GrowthSortConsumer(private val activity: MatterManagerActivity) : Consumer<Unit> {
  override fun accept(t: Unit) {
    val popupWindow = ListPopupWindow(activity)
    popupWindow.setAdapter(
        ArrayAdapter<String>(
            activity,
            R.layout.item_condition,
            listOf("体重从高到低", "体长从高到底")
        )
    )
    // dip2px turns 92 dp into pixels for the screen density, giving a fixed width instead of wrap
    // content.
    popupWindow.setWidth(dip2px(activity, 92))
    popupWindow.setHeight(WRAP_CONTENT)
    popupWindow.anchorView = activity.findViewById<View>(R.id.state_growth_btn)
    popupWindow.isModal = true
    popupWindow.setDropDownGravity(Gravity.END)
    popupWindow.verticalOffset = 8
    popupWindow.horizontalOffset = dip2px(activity, 14)
    popupWindow.setOnItemClickListener { _, _, position, _ ->
      activity.clearConditions()
      popupWindow.dismiss()
      when (position) {
        0 -> activity.mStateGrowth = 1
        1 -> activity.mStateGrowth = 2
        else -> activity.mStateGrowth = null
      }
      activity.autoRefresh()
    }
    popupWindow.show()
  }
}
