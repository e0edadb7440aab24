/*
 * Filters the list by gender using a popup under the sex button that lists three labels. A pick
 * clears the other conditions, stores the row's code in mSex and calls autoRefresh.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.ListPopupWindow
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ArrayAdapter
import com.privebex.beetles.R
import io.reactivex.functions.Consumer

class SexFilterConsumer(private val activity: MatterManagerActivity) : Consumer<Unit> {
  override fun accept(t: Unit) {
    val popupWindow = ListPopupWindow(activity)
    popupWindow.setAdapter(
        ArrayAdapter<String>(
            activity,
            R.layout.item_condition,
            listOf("公", "母", "不确定")
        )
    )
    popupWindow.setWidth(WRAP_CONTENT)
    popupWindow.setHeight(WRAP_CONTENT)
    popupWindow.anchorView = activity.findViewById<View>(R.id.sex_btn)
    popupWindow.isModal = true
    popupWindow.setDropDownGravity(Gravity.END)
    popupWindow.verticalOffset = 8
    popupWindow.setOnItemClickListener { _, _, position, _ ->
      activity.clearConditions()
      popupWindow.dismiss()
      // Rows 0, 1 and 2 become codes 1, 2 and 3, the same codes BatchSexConsumer sends for those
      // rows; for example, the third row sets mSex to 3.
      when (position) {
        0 -> activity.mSex = 1
        1 -> activity.mSex = 2
        2 -> activity.mSex = 3
        else -> activity.mSex = null
      }
      activity.autoRefresh()
    }
    popupWindow.show()
  }
}
