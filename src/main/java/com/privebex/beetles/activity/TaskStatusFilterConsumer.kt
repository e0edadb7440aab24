/*
 * Shows a modal popup of four task-status labels under the task button. What a pick does is left
 * to PopupItemClickListener, which is given this consumer and the popup itself.
 */
package com.privebex.beetles.activity

import android.support.v7.widget.ListPopupWindow
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ArrayAdapter
import com.privebex.beetles.R
import io.reactivex.functions.Consumer

/**
 * activity is internal rather than private, so code in the same module, such as the listener given
 * this consumer, can read it.
 */
class TaskStatusFilterConsumer(
    internal val activity: MatterManagerActivity
) : Consumer<Unit> {
  override fun accept(t: Unit) {
    val popupWindow = ListPopupWindow(activity)
    popupWindow.setAdapter(
        ArrayAdapter<String>(
            activity,
            R.layout.item_condition,
            listOf("已完成", "未完成", "定时任务", "紧急任务")
        )
    )
    popupWindow.setWidth(WRAP_CONTENT)
    popupWindow.setHeight(WRAP_CONTENT)
    popupWindow.anchorView = activity.findViewById<View>(R.id.task_btn)
    popupWindow.isModal = true
    popupWindow.setDropDownGravity(Gravity.END)
    popupWindow.verticalOffset = 8
    // Position indexes the label list above; PopupItemClickListener maps it to mType 4/1/2/3.
    popupWindow.setOnItemClickListener(PopupItemClickListener(this, popupWindow))
    popupWindow.show()
  }
}
