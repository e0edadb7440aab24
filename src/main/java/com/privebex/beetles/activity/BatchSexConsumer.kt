/*
 * Applies one gender to every selected item in a single request. With nothing selected in mAdapter
 * it warns and returns. Otherwise it opens a modal popup under the batch gender button and sends
 * the chosen code with the ids of all selected beans. When request delivers the response, it
 * writes the matching label into those beans and redraws the list.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.ListPopupWindow
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ArrayAdapter
import com.privebex.beetles.R
import com.privebex.beetles.server.MatterBatchOperate
import com.privebex.beetles.server.Data
import com.privebex.beetles.server.Server
import com.privebex.beetles.tool.warningToast
import io.reactivex.functions.Consumer

class BatchSexConsumer(private val activity: MatterManagerActivity) : Consumer<Unit> {
  override fun accept(t: Unit) {
    if (!activity.mAdapter.hasSelected()) {
      warningToast(activity, "请先选择个体")
      return
    }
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
    popupWindow.anchorView = activity.findViewById<View>(R.id.batch_sex_btn)
    popupWindow.isModal = true
    popupWindow.setDropDownGravity(Gravity.END)
    // The offset is in raw pixels, not converted through dip2px.
    popupWindow.verticalOffset = 8
    popupWindow.setOnItemClickListener { _, _, position, _ ->
      popupWindow.dismiss()
      // Rows map to codes by position: row 0 gives 1, row 1 gives 2, and anything else gives 3.
      val sexValue = when (position) {
        0 -> 1
        1 -> 2
        else -> 3
      }
      val selectedMap = activity.mAdapter.selectedMap
      activity.request(Server.matterBatchOperating(
          MatterBatchOperate(
              3,
              selectedMap.values.map(MatterManagerActivity.MatterBean::id), null, null, sexValue, null
          )
      ), Consumer<Data<Void>> {
        val sex = when (position) {
          0 -> "公"
          1 -> "母"
          else -> "性别"
        }
        // The beans are updated in place, so the list redraws without reloading.
        selectedMap.values.forEach {
          it.gender = sex
        }
        activity.mAdapter.notifyDataSetChanged()
      })
    }
    popupWindow.show()
  }
}
